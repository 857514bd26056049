/*
 * Builds and loads banner views through the Google Mobile Ads SDK for BannerFlow. forBounds()
 * picks a BannerLayout and a matching vendor AdSize for the available space and returns a copy
 * carrying that choice. create() then adds a hidden AdView to the container and wraps it in a
 * BannerSurface. The surface feeds attach, layout and window-focus changes into a
 * BannerRenderCheck. Its load() binds each loaded BannerAd to a BannerGenerations and reposts
 * vendor callbacks onto the main-thread Handler.
 */
package com.evvolia.sdk.ads.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

import java.lang.ref.WeakReference;
import java.util.function.Supplier;

final class GmaBannerGateway implements BannerFlow.Gateway {
    private final Supplier<Activity> activity;
    /**
     * Held weakly so the gateway does not keep the view tree alive. create() throws once it has
     * been collected.
     */
    private final WeakReference<FrameLayout> container;
    private final Handler main;
    private final BannerSize size;
    private final String unit;
    /**
     * Null on a gateway built by the public constructor and set on copies made by forBounds().
     */
    final BannerLayout layout;
    private final AdSize selected;

    GmaBannerGateway(Supplier<Activity> activity, FrameLayout container, BannerSize size, String unit) {
        this.activity = activity;
        this.container = new WeakReference<>(container);
        this.size = size;
        this.unit = unit;
        this.main = new Handler(Looper.getMainLooper());
        this.layout = null;
        this.selected = null;
    }

    /**
     * The copy shares the Activity supplier, container, handler, size and unit with its source.
     */
    private GmaBannerGateway(GmaBannerGateway source, BannerLayout layout, AdSize selected) {
        this.activity = source.activity;
        this.container = source.container;
        this.size = source.size;
        this.unit = source.unit;
        this.main = source.main;
        this.layout = layout;
        this.selected = selected;
    }

    /**
     * Negative sizes throw. A zero width or height skips the adaptive lookup and passes 0×0 as the
     * adaptive size to BannerLayout.select.
     */
    GmaBannerGateway forBounds(int widthDp, int heightDp) {
        if (widthDp < 0 || heightDp < 0) {
            throw new IllegalArgumentException("Available dimensions must be non-negative dp");
        }
        Activity live = activity.get();
        if (live == null) throw new IllegalStateException("Live Activity required");
        AdSize adaptive = size.adaptiveWidthDp > 0 && widthDp > 0 && heightDp > 0
                ? AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(live, widthDp)
                : null;
        BannerLayout selectedLayout = BannerLayout.select(
                size,
                widthDp,
                heightDp,
                adaptive == null ? 0 : adaptive.getWidth(),
                adaptive == null ? 0 : adaptive.getHeight(),
                live.getResources().getConfiguration().orientation
        );
        // A layout type other than the four listed gives a null vendor size, and create() then
        // throws "No space for a complete ad".
        AdSize vendor = selectedLayout.type == BannerLayout.Type.ADAPTIVE ? adaptive :
                selectedLayout.type == BannerLayout.Type.INLINE
                        ? AdSize.getInlineAdaptiveBannerAdSize(selectedLayout.widthDp, selectedLayout.heightDp) :
                        selectedLayout.type == BannerLayout.Type.BANNER ? AdSize.BANNER :
                        selectedLayout.type == BannerLayout.Type.MREC ? AdSize.MEDIUM_RECTANGLE : null;
        return new GmaBannerGateway(this, selectedLayout, vendor);
    }

    @Override
    public BannerFlow.Surface create() {
        Activity live = activity.get();
        FrameLayout holder = container.get();
        if (live == null || holder == null) throw new IllegalStateException("Live Activity and container required");
        // Without forBounds(), the size is chosen as follows: the MREC format uses a medium
        // rectangle, adaptiveWidthDp of 0 gives a fixed BANNER, and any other width gives the
        // anchored adaptive size for that width.
        AdSize resolved = layout != null ? selected
                : size.format == BannerEvent.Format.MREC ? AdSize.MEDIUM_RECTANGLE
                : (size.adaptiveWidthDp == 0 ? AdSize.BANNER
                : AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(live, size.adaptiveWidthDp));
        if (resolved == null) throw new IllegalStateException("No space for a complete ad");
        AdView view = new AdView(live);
        // Stays GONE until visible(true) is called.
        view.setVisibility(View.GONE);
        try {
            holder.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } catch (RuntimeException failure) {
            view.destroy();
            throw failure;
        }
        return new BannerSurface(view, resolved);
    }

    private final class BannerSurface implements BannerFlow.Surface,
            View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
            ViewTreeObserver.OnWindowFocusChangeListener {
        /**
         * Becomes null on destroy(). The render suppliers and visible() check for null before
         * touching the view.
         */
        private AdView owned;
        private final AdSize requested;
        private final BannerRenderCheck render;
        private ViewTreeObserver observer;

        BannerSurface(AdView view, AdSize requested) {
            owned = view;
            this.requested = requested;
            // The first supplier requires that the Activity has window focus, the container has
            // width, and the view is attached, shown and window-visible. The second supplier
            // requires that the view has nonzero width and height.
            render = new BannerRenderCheck(
                    new BannerRenderCheck.Timer() {
                        @Override public void post(Runnable action, long delayMs) { main.postDelayed(action, delayMs); }
                        @Override public void cancel(Runnable action) { main.removeCallbacks(action); }
                    },
                    () -> {
                        Activity live = activity.get();
                        FrameLayout holder = container.get();
                        return owned != null && live != null && live.hasWindowFocus() && holder != null
                                && holder.getWidth() > 0 && owned.isAttachedToWindow() && owned.isShown()
                                && owned.getWindowVisibility() == View.VISIBLE;
                    },
                    () -> owned != null && owned.getWidth() > 0 && owned.getHeight() > 0
            );
            owned.addOnAttachStateChangeListener(this);
            observe();
        }

        /**
         * A dead ViewTreeObserver throws when it is used, so listeners are removed only from a
         * live one.
         */
        private void unobserve() {
            if (observer != null && observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(this);
                observer.removeOnWindowFocusChangeListener(this);
            }
            observer = null;
        }

        /**
         * Re-registers on the view's current observer, because the observer can change when the
         * view is reattached.
         */
        private void observe() {
            unobserve();
            if (owned == null) return;
            observer = owned.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(this);
            observer.addOnWindowFocusChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            observe();
            render.changed();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            unobserve();
            render.changed();
        }

        @Override
        public void onGlobalLayout() {
            render.changed();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            render.changed();
        }

        @Override
        public void watchRender(Runnable fallback) {
            render.watch(fallback);
        }

        @Override
        public void visible(boolean value) {
            if (owned != null) owned.setVisibility(value ? View.VISIBLE : View.GONE);
            render.visible(value);
        }

        /**
         * Clearing owned first makes repeat calls return early. The view is removed from its
         * parent before it is destroyed.
         */
        @Override
        public void destroy() {
            AdView view = owned;
            owned = null;
            if (view == null) return;
            render.close();
            unobserve();
            view.removeOnAttachStateChangeListener(this);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
        }

        @Override
        public void load(BannerFlow.Run run) {
            owned.loadAd(new BannerAdRequest.Builder(unit, requested).build(), new AdLoadCallback<BannerAd>() {
                private BannerAd bound;

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    FullscreenEvent.Failure failure = new FullscreenEvent.Failure(
                            error.getCode().name(), error.getMessage());
                    // Reposted so that run.failed runs on the main thread.
                    main.post(() -> run.failed(failure));
                }

                @Override
                public synchronized void onAdLoaded(BannerAd ad) {
                    if (ad == bound) return;
                    try {
                        BannerGenerations generations = new BannerGenerations(
                                run,
                                main::post,
                                () -> showing(ad),
                                ad::destroy
                        );
                        ad.setAdEventCallback(generations);
                        ad.setBannerAdRefreshCallback(generations);
                        bound = ad;
                        generations.start();
                    } catch (RuntimeException failure) {
                        FullscreenEvent.Failure event = FullscreenFlow.exception(failure);
                        main.post(() -> {
                            try {
                                ad.destroy();
                            } finally {
                                run.failed(event);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Errors from getResponseInfo() are swallowed, and a missing info yields a Response with both
     * fields null.
     */
    private static BannerGenerations.Response showing(BannerAd ad) {
        ResponseInfo info = null;
        try {
            info = ad.getResponseInfo();
        } catch (RuntimeException ignored) {
        }
        return info == null ? new BannerGenerations.Response(null, null)
                : new BannerGenerations.Response(info.getAdapterClassName(), info.getResponseId());
    }
}
