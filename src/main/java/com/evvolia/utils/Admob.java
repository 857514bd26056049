/*
 * Bridges a Cocos2d-x game Activity to ads and consent. It overlays two clipped containers on the
 * content view, creates a top banner, a medium rectangle, an interstitial and a rewarded ad
 * through AdMobManager, and feeds every ConsentManager state into that manager. When onAds first
 * sees loading allowed, every slot loads; later visibility and show calls from game code pass
 * through onMain and are dropped unless this instance still owns the current Activity. Layout
 * changes rerun measure() to size the containers, and destroy() tears down consent, ads and views
 * on the main thread.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evvolia.sdk.ads.admob.AdMobConfig;
import com.evvolia.sdk.ads.admob.AdMobManager;
import com.evvolia.sdk.ads.admob.AdMobState;
import com.evvolia.sdk.ads.admob.BannerEvent;
import com.evvolia.sdk.ads.admob.BannerSize;
import com.evvolia.sdk.ads.admob.BannerSlot;
import com.evvolia.sdk.ads.admob.FullscreenAd;
import com.evvolia.sdk.ads.admob.FullscreenEvent;
import com.evvolia.sdk.consent.ConsentManager;
import com.evvolia.sdk.consent.ConsentState;
import com.evvolia.vslasher.VslasherActivity;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Cocos2d-x facade for Vampire Slasher Hero's AdMob ads and UMP consent, driven from
 * the main thread.
 */
public final class Admob {
    /**
     * Static, so it outlives this instance; an Admob built after consentRequest() has run asks for
     * consent again from its constructor.
     */
    private static volatile boolean consentRequested;

    public static final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity owner;
    private final FrameLayout root;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View.OnLayoutChangeListener layout;
    private final AdmobReward rewardReceipt = new AdmobReward();
    private final Runnable retryReward = this::reloadReward;

    private FrameLayout bannerContainer;
    private FrameLayout middleContainer;
    private AdMobManager ads;
    private ConsentManager consent;
    private BannerSlot banner;
    private BannerSlot middle;
    private FullscreenAd interstitial;
    private FullscreenAd rewarded;

    private boolean allowed;
    private boolean middleRetryUsed;
    /**
     * Zero until the first failed banner load, so a shown banner may load at once.
     */
    private long bannerRetryAt;
    private volatile boolean rewardReady;
    private volatile boolean privacyRequired;
    private volatile boolean consentEnded;
    private volatile boolean closed;

    public Admob(final Activity activity,
                 final String appId,
                 final String bannerId,
                 final String middleRectangleId,
                 final String interstitialId,
                 final String rewardedId) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Create Vampire Slasher Hero ads on the main thread");
        }
        owner = activity;
        root = activity.findViewById(android.R.id.content);
        // Resizes the ad containers whenever the content view changes, under the same ownership
        // conditions as ownsActivity().
        layout = (view, left, top, right, bottom,
                  oldLeft, oldTop, oldRight, oldBottom) -> {
            if (!closed && VslasherActivity.getInstance() == owner
                    && Cocos2dxHelper.getActivity() == owner
                    && !owner.isFinishing() && !owner.isDestroyed()) measure();
        };
        // Any failure while building undoes the partial setup through destroy(), whose null checks
        // cover fields not yet set, and is then rethrown.
        try {
            bannerContainer = container(activity, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            middleContainer = container(activity, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ads = new AdMobManager(activity,
                    new AdMobConfig(appId,
                            AdMobConfig.Tag.UNSPECIFIED, AdMobConfig.Tag.UNSPECIFIED,
                            AdMobConfig.ContentRating.UNSPECIFIED),
                    this::onAds);
            // An empty unit id leaves that slot null, and each later use checks for null; the
            // interstitial and rewarded slots are always created.
            banner = bannerId.isEmpty() ? null : ads.createBanner(
                    bannerContainer, BannerSize.adaptive(1),
                    bannerId, "banner", this::onBanner, Admob::onBannerPaid);
            middle = middleRectangleId.isEmpty() ? null : ads.createBanner(
                    middleContainer, BannerSize.mrec(), middleRectangleId,
                    "middle", this::onBanner, Admob::onBannerPaid);
            interstitial = ads.createFullscreen(FullscreenEvent.Format.INTERSTITIAL,
                    interstitialId, "interstitial", this::onFullscreen, new Receipts());
            rewarded = ads.createFullscreen(FullscreenEvent.Format.REWARDED,
                    rewardedId, "rewarded", this::onFullscreen, rewardReceipt);
            consent = new ConsentManager(activity, false, this::onConsent);
            root.addOnLayoutChangeListener(layout);
            measure();
            // Only if consentRequest() has already run in this process; otherwise the game must
            // call it first.
            if (consentRequested) consent.requestConsent();
        } catch (RuntimeException | Error failure) {
            destroy();
            throw failure;
        }
    }

    private FrameLayout container(final Activity activity, final int gravity) {
        FrameLayout value = new FrameLayout(activity);
        value.setClipChildren(true);
        value.setClipToPadding(true);
        // Starts at zero size; measure() sets the real size.
        root.addView(value, new FrameLayout.LayoutParams(0, 0, gravity));
        return value;
    }

    private boolean ownsActivity() {
        // False after destroy(), and whenever the game's Activity singletons point elsewhere or
        // this Activity is finishing or destroyed.
        return !closed && VslasherActivity.getInstance() == owner
                && Cocos2dxHelper.getActivity() == owner
                && !owner.isFinishing() && !owner.isDestroyed();
    }

    private void onMain(final Runnable action) {
        if (!ownsActivity()) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // Ownership is checked again when the posted action runs, since the Activity may have
            // changed meanwhile.
            main.post(() -> { if (ownsActivity()) action.run(); });
        }
    }

    public void consentRequest() {
        if (!ownsActivity()) return;
        consentRequested = true;
        requestConsent();
    }

    public boolean getConsentProcessEnd() { return isConsentEnded(); }
    public boolean getConsentOn() { return isPrivacyRequired(); }

    public void requestConsent() { onMain(() -> consent.requestConsent()); }
    public void showPrivacyOptions() { onMain(() -> consent.showPrivacyOptions()); }
    public boolean isConsentEnded() { return ownsActivity() && consentEnded; }
    public boolean isPrivacyRequired() { return ownsActivity() && privacyRequired; }

    private void onConsent(final ConsentState value) {
        if (!ownsActivity()) return;
        // Latches: once a state ends the pass or allows ads it stays true until destroy(), even if
        // a later pass starts, while privacyRequired follows only the latest state.
        consentEnded |= value.processEnded || value.canRequestAds;
        privacyRequired = value.privacyOptions == ConsentState.PrivacyOptions.REQUIRED;
        ads.onConsentStateChanged(value);
        trace("consent ended=" + value.processEnded
                + " allowed=" + value.canRequestAds
                + " privacy=" + value.privacyOptions);
    }

    private void onAds(final AdMobState value) {
        if (!ownsActivity()) return;
        // True only on a change from not allowed to allowed, so repeated allowed states do not
        // reload every slot; if loading is revoked and later allowed again, all slots load again.
        boolean initialized = value.canLoadAds && !allowed;
        allowed = value.canLoadAds;
        trace("ads allowed=" + allowed + " initialization=" + value.initialization);
        if (initialized) {
            measure();
            if (banner != null) banner.load();
            if (middle != null) middle.load();
            interstitial.load();
            rewarded.load();
        }
        updateRewardState();
    }

    private void onBanner(final BannerEvent value) {
        trace(value.format + " " + value.kind + " ad=" + value.adId
                + (value.failure == null ? ""
                : " error=" + value.failure.code + " message=" + value.failure.message));
        // Only top-banner load failures start the hold; medium rectangle failures are only traced.
        if (!ownsActivity() || value.format != BannerEvent.Format.BANNER
                || value.kind != BannerEvent.Kind.LOAD_FAILED) return;
        // Hold off banner reloads for a minute after a failed load.
        bannerRetryAt = SystemClock.elapsedRealtime() + 60000L;
    }

    private void onFullscreen(final FullscreenEvent value) {
        trace(value.format + " " + value.kind + " ad=" + value.adId
                + (value.failure == null ? ""
                : " error=" + value.failure.code + " message=" + value.failure.message));
        if (!ownsActivity()) return;
        updateRewardState();
        if (value.format == FullscreenEvent.Format.REWARDED
                && value.kind == FullscreenEvent.Kind.LOADED) {
            // Tells the game that a rewarded ad has become ready.
            AdmobReward.notifyLoaded(owner, this);
        }
        if (value.format == FullscreenEvent.Format.REWARDED
                && value.kind == FullscreenEvent.Kind.LOAD_FAILED) {
            // Removing any pending retry first keeps at most one reload queued.
            main.removeCallbacks(retryReward);
            main.postDelayed(retryReward, 60000L);
        }
        // After an ad is dismissed or fails to show, the same format loads again, but only while
        // loading is allowed.
        if (!allowed || (value.kind != FullscreenEvent.Kind.DISMISSED
                && value.kind != FullscreenEvent.Kind.SHOW_FAILED)) return;
        FullscreenAd ad = value.format == FullscreenEvent.Format.REWARDED
                ? rewarded : interstitial;
        ad.load();
    }

    private void measure() {
        if (!ownsActivity()) return;
        float density = root.getResources().getDisplayMetrics().density;
        // Padding is removed and negatives clamp to zero, so an unmeasured root yields zero sizes.
        int width = Math.max(0, root.getWidth() - root.getPaddingLeft()
                - root.getPaddingRight());
        float height = Math.max(0, root.getHeight() - root.getPaddingTop()
                - root.getPaddingBottom());
        // The top banner takes a fixed share of the content height.
        int bannerHeightPx = (int) (0.1015625f * height);
        // With density 2 and a 1080 × 1280 px content area, the banner gets 130 px height and 540
        // dp width (relaid out at 65 dp high), and the medium rectangle gets min(540, 300) = 300
        // dp by min(640, 250) = 250 dp, that is 600 × 500 px.
        int bannerWidthDp = (int) (width / density);
        int middleWidthDp = Math.min(bannerWidthDp, 300);
        int middleHeightDp = Math.min((int) (height / density), 250);
        resize(bannerContainer, width, bannerHeightPx);
        resize(middleContainer,
                Math.round(middleWidthDp * density),
                Math.round(middleHeightDp * density));
        if (banner != null) {
            banner.relayout(bannerWidthDp, (int) (bannerHeightPx / density));
        }
        if (middle != null) middle.relayout(middleWidthDp, middleHeightDp);
    }

    private static void resize(final FrameLayout view, final int width, final int height) {
        FrameLayout.LayoutParams value =
                (FrameLayout.LayoutParams) view.getLayoutParams();
        // Skipping unchanged sizes avoids a new layout request each time the layout listener calls
        // measure().
        if (value.width == width && value.height == height) return;
        value.width = width;
        value.height = height;
        view.setLayoutParams(value);
    }

    public void bannerOnlyView(final boolean visible) { onMain(() -> bannerVisible(visible)); }

    private void bannerVisible(final boolean visible) {
        if (banner == null) return;
        // Each time the banner is shown while loading is allowed and the failure hold has passed,
        // a new load starts.
        if (visible && allowed && SystemClock.elapsedRealtime() >= bannerRetryAt) {
            banner.load();
        }
        banner.setVisible(visible);
    }

    private void middleVisible(final boolean visible) {
        if (middle == null) return;
        // The medium rectangle gets at most one extra load per instance, and only from IDLE; the
        // flag is never cleared.
        if (visible && allowed && middle.getState() == BannerSlot.State.IDLE
                && !middleRetryUsed) {
            middleRetryUsed = true;
            middle.load();
        }
        middle.setVisible(visible);
    }

    public void middleOnlyView(final boolean visible) { onMain(() -> middleVisible(visible)); }

    public void admobsView(final boolean banner,
                           final boolean middleRectangle,
                           final boolean interstitial) {
        onMain(() -> {
            // Order: medium rectangle, then banner, then the interstitial if asked for.
            middleVisible(middleRectangle);
            bannerVisible(banner);
            if (interstitial) showInterstitial();
        });
    }

    public void fullOnlyView() { onMain(this::showInterstitial); }

    private void showInterstitial() {
        FullscreenAd.Result result = interstitial.show();
        trace("INTERSTITIAL show=" + result);
        // A show that finds no ready ad or an expired one starts a new load so that a later call
        // can succeed.
        if (allowed && (result == FullscreenAd.Result.NOT_READY
                || result == FullscreenAd.Result.EXPIRED)) interstitial.load();
    }

    public void showRewardAd(final int placement) {
        onMain(() -> {
            // The placement is handed to the reward receipt before the show starts.
            rewardReceipt.select(placement);
            showRewardAd();
        });
    }

    public void showRewardAd() {
        onMain(() -> {
            show(rewarded);
            // Refreshed after the show; if a rewarded ad is still ready, the game is notified
            // again.
            updateRewardState();
            if (rewardReady) AdmobReward.notifyLoaded(owner, this);
        });
    }

    /**
     * Runs from the delayed retry; ownership and permission are checked again because a minute may
     * have passed.
     */
    private void reloadReward() { if (ownsActivity() && allowed) rewarded.load(); }
    public boolean isRewardReady() { return ownsActivity() && allowed && rewardReady; }

    private void updateRewardState() {
        // Read through the volatile field by isRewardReady() from any thread; the null check
        // covers calls made before the rewarded slot exists.
        rewardReady = !closed && allowed && rewarded != null
                && rewarded.getState() == FullscreenAd.State.READY;
    }

    private void show(final FullscreenAd ad) {
        FullscreenAd.Result result = ad.show();
        trace((ad == rewarded ? "REWARDED show=" : "INTERSTITIAL show=") + result);
        if (allowed && (result == FullscreenAd.Result.NOT_READY
                || result == FullscreenAd.Result.EXPIRED)) ad.load();
    }

    public boolean isRewardAdLoad() { return isRewardReady(); }
    public void resume() { onMain(this::measure); }
    public void pause() { }

    public void destroy() {
        // Repeat calls return at once.
        if (closed) return;
        closed = true;
        // Flags clear immediately so the getters report false from any thread before teardown
        // runs.
        rewardReady = false;
        privacyRequired = false;
        consentEnded = false;
        // Drops pending reward retries and posted actions before the teardown itself is queued.
        main.removeCallbacksAndMessages(null);
        Runnable action = () -> {
            // Nested finally blocks let the ads manager close and the views leave the root even if
            // an earlier close throws; null checks cover a constructor that failed part-way.
            try {
                if (consent != null) consent.close();
            } finally {
                try {
                    if (ads != null) ads.close();
                } finally {
                    if (root != null) {
                        root.removeOnLayoutChangeListener(layout);
                        if (bannerContainer != null) root.removeView(bannerContainer);
                        if (middleContainer != null) root.removeView(middleContainer);
                    }
                }
            }
        };
        // ConsentManager.close() requires the main thread, so teardown is posted when destroy() is
        // called elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            main.post(action);
        }
    }

    private static void onBannerPaid(final BannerEvent.Paid value) {
        trace(value.format + " PAID ad=" + value.adId
                + " response=" + value.responseId
                + " micros=" + value.valueMicros
                + " precision=" + value.precision);
    }

    private static void trace(final String message) { }
    /**
     * Logs paid events for the interstitial; its reward callback does nothing.
     */
    private static final class Receipts implements FullscreenEvent.Transactions {
        @Override
        public void onPaid(FullscreenEvent.Paid paid) {
            Admob.trace(paid.format + " PAID ad=" + paid.adId
                    + " response=" + paid.responseId
                    + " micros=" + paid.valueMicros
                    + " precision=" + paid.precision);
        }

        @Override
        public void onReward(FullscreenEvent.Reward reward) { }
    }
}
