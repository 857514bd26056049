/*
 * Loads one interstitial or rewarded ad per call through the Google Mobile Ads SDK and reports
 * load, show, reward and revenue outcomes to a FullscreenFlow.Attempt by posting them to the main
 * looper. On success the SDK ad is wrapped in an Asset that shows it in the currently focused
 * Activity, watches that Activity through a FullscreenActivityMonitor, and destroys it on request.
 * The shared Events callback relays the rest of the ad's lifecycle for the same attempt. Load
 * errors and exceptions thrown while binding a loaded ad both become FullscreenEvent.Failure
 * values handed to loadFailed.
 */
package com.evvolia.sdk.ads.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.PrecisionType;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

import java.util.function.Supplier;

final class GmaFullscreenGateway implements FullscreenFlow.Gateway {
    /**
     * SDK callbacks are re-posted through this handler so the Attempt methods they trigger run on
     * the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final FullscreenEvent.Format format;
    private final String unit;
    /**
     * Queried only when show() runs, not at construction, so the Activity that is in front at show
     * time is the one used.
     */
    private final Supplier<Activity> activity;

    GmaFullscreenGateway(FullscreenEvent.Format format, String unit, Supplier<Activity> activity) {
        this.format = format;
        this.unit = unit;
        this.activity = activity;
    }

    @Override
    public void load(FullscreenFlow.Attempt attempt) {
        // A fresh request is built from the ad unit on every load; any format other than
        // INTERSTITIAL takes the rewarded branch below.
        AdRequest request = new AdRequest.Builder(unit).build();
        if (format == FullscreenEvent.Format.INTERSTITIAL) {
            InterstitialAd.load(request, new AdLoadCallback<InterstitialAd>() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) { loadError(attempt, error); }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    try {
                        // Events is registered on the ad before loaded is posted, so show and paid
                        // callbacks are wired before the flow can call show(); network and
                        // responseId are read once here and reused for loaded and paid.
                        Events events = new Events(attempt, ad.getResponseInfo());
                        ad.setAdEventCallback(events);
                        main.post(() -> attempt.loaded(new FullscreenFlow.Asset() {
                            private FullscreenActivityMonitor monitor;

                            @Override public void show() {
                                // requireActivity throws before the monitor is created or ad.show
                                // is called, so a failed check leaves no monitor behind.
                                Activity current = requireActivity();
                                // The monitor reports loss of the presenting Activity straight to
                                // attempt::presentationLost; it is kept so releasePresentation can
                                // close it.
                                monitor = new FullscreenActivityMonitor(current, attempt::presentationLost);
                                ad.show(current);
                            }

                            @Override public void destroy() {
                                // The monitor is released before the ad is destroyed; because
                                // releasePresentation nulls the field, calling it again afterwards
                                // does nothing.
                                releasePresentation();
                                ad.destroy();
                            }

                            @Override public void releasePresentation() {
                                if (monitor != null) {
                                    monitor.close();
                                    monitor = null;
                                }
                            }

                            // Exposes the SDK ad object itself as this asset's identity.
                            @Override public Object identity() { return ad; }
                        }, events.network, events.responseId));
                    } catch (RuntimeException e) {
                        // Any RuntimeException from reading response info, registering callbacks
                        // or posting leads to the ad being destroyed and the load being reported
                        // as failed.
                        bindingFailed(ad, attempt, e);
                    }
                }
            });
        } else {
            RewardedAd.load(request, new AdLoadCallback<RewardedAd>() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) { loadError(attempt, error); }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    try {
                        Events events = new Events(attempt, ad.getResponseInfo());
                        ad.setAdEventCallback(events);
                        main.post(() -> attempt.loaded(new FullscreenFlow.Asset() {
                            private FullscreenActivityMonitor monitor;

                            @Override public void show() {
                                Activity current = requireActivity();
                                monitor = new FullscreenActivityMonitor(current, attempt::presentationLost);
                                // Reward type and amount are copied out on the SDK callback
                                // thread, and only the copies are posted to the main thread.
                                ad.show(current, item -> {
                                    String type = item.getType();
                                    int amount = item.getAmount();
                                    main.post(() -> attempt.reward(type, amount));
                                });
                            }

                            @Override public void destroy() {
                                releasePresentation();
                                ad.destroy();
                            }

                            @Override public void releasePresentation() {
                                if (monitor != null) {
                                    monitor.close();
                                    monitor = null;
                                }
                            }

                            @Override public Object identity() { return ad; }
                        }, events.network, events.responseId));
                    } catch (RuntimeException e) {
                        bindingFailed(ad, attempt, e);
                    }
                }
            });
        }
    }

    private Activity requireActivity() {
        Activity current = activity.get();
        // A non-null Activity without window focus, for example one in the background or behind a
        // dialog, is rejected the same way as a missing one.
        if (current == null || !current.hasWindowFocus()) {
            throw new IllegalStateException("A live foreground Activity is required");
        }
        return current;
    }

    private void bindingFailed(Ad ad, FullscreenFlow.Attempt attempt, RuntimeException e) {
        // The failure is built right away from the exception, before posting.
        FullscreenEvent.Failure failure = FullscreenFlow.exception(e);
        main.post(() -> {
            try {
                // The finally block still posts loadFailed to the attempt if destroy throws.
                ad.destroy();
            } finally {
                attempt.loadFailed(failure);
            }
        });
    }

    private void loadError(FullscreenFlow.Attempt attempt, LoadAdError error) {
        ResponseInfo info = error.getResponseInfo();
        // A missing response info, or null fields in it, become empty strings, so the failure
        // carries non-null network and response id values.
        String network = info == null || info.getAdapterClassName() == null ? "" : info.getAdapterClassName();
        String responseId = info == null || info.getResponseId() == null ? "" : info.getResponseId();
        FullscreenEvent.Failure failure = new FullscreenEvent.Failure(
            error.getCode().name(), error.getMessage(), network, responseId);
        main.post(() -> attempt.loadFailed(failure));
    }

    // 0 = unknown, 1 = estimated, 2 = publisher provided, 3 = precise
    static int precision(PrecisionType type) {
        // A null precision type counts as unknown; for example ESTIMATED maps to 1 and PRECISE to
        // 3.
        if (type == null) return 0;
        switch (type) {
            case PRECISE:
                return 3;
            case ESTIMATED:
                return 1;
            case PUBLISHER_PROVIDED:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * One class implements both callback interfaces, so interstitial and rewarded ads share
     * identical event relaying.
     */
    private final class Events implements InterstitialAdEventCallback, RewardedAdEventCallback {
        private final FullscreenFlow.Attempt attempt;
        private final String network;
        private final String responseId;

        Events(FullscreenFlow.Attempt attempt, ResponseInfo info) {
            this.attempt = attempt;
            network = info == null || info.getAdapterClassName() == null ? "" : info.getAdapterClassName();
            responseId = info == null || info.getResponseId() == null ? "" : info.getResponseId();
        }

        @Override public void onAdShowedFullScreenContent() { main.post(attempt::shown); }
        @Override public void onAdDismissedFullScreenContent() { main.post(attempt::dismissed); }
        @Override public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
            // Show failures carry only code and message, without the network and response id that
            // load failures get.
            FullscreenEvent.Failure failure = new FullscreenEvent.Failure(error.getCode().name(), error.getMessage());
            main.post(() -> attempt.showFailed(failure));
        }
        @Override public void onAdImpression() { main.post(attempt::impression); }
        @Override public void onAdClicked() { main.post(attempt::clicked); }
        @Override public void onAdPaid(AdValue value) {
            // Amount, currency and precision are read on the callback thread; the AdValue itself
            // is passed along too.
            long micros = value.getValueMicros();
            String currency = value.getCurrencyCode();
            int precision = precision(value.getPrecisionType());
            main.post(() -> attempt.paid(value, micros, currency, precision, network, responseId));
        }
    }
}
