/*
 * Initializes the Google Mobile Ads SDK on a dedicated background thread and reports the outcome
 * to an InitializationCoordinator.Completion on the main looper. The SDK configuration is built
 * from AdMobConfig, mapping its app id, child-directed, under-age and content-rating settings onto
 * SDK enums, with the unspecified value as fallback. A successful run yields a per-adapter status
 * map and a null failure. A RuntimeException from starting the thread, calling initialize or
 * converting the status yields an empty map and a message naming the exception class.
 */
package com.evvolia.sdk.ads.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;
import com.google.android.libraries.ads.mobile.sdk.initialization.AdapterStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class GmaInitializationGateway implements InitializationCoordinator.Gateway {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context application;
    private final AdMobConfig config;

    GmaInitializationGateway(Context application, AdMobConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public void initialize(InitializationCoordinator.Completion completion) {
        // The SDK initialize call runs on this named thread rather than on the caller's thread.
        Thread thread = new Thread(() -> {
            try {
                // Adapter states are converted on the SDK callback thread before posting, so a
                // conversion error is caught below and reported through fail.
                MobileAds.initialize(application, vendorConfig(config), status -> {
                    try {
                        Map<String, AdMobState.Adapter> adapters = adapterStates(status);
                        main.post(() -> completion.complete(adapters, null));
                    } catch (RuntimeException e) {
                        fail(completion, e);
                    }
                });
            } catch (RuntimeException e) {
                fail(completion, e);
            }
        }, "evvolia-admob-init");
        try {
            // A failure to start the thread is reported through the completion rather than thrown
            // to the caller.
            thread.start();
        } catch (RuntimeException e) {
            fail(completion, e);
        }
    }

    private void fail(InitializationCoordinator.Completion completion, RuntimeException e) {
        // For example an IllegalStateException with message "x" gives "IllegalStateException: x";
        // a null message gives "IllegalStateException: null".
        String message = e.getClass().getSimpleName() + ": " + e.getMessage();
        // The non-null message is what marks this completion as a failure; the adapter map is
        // empty.
        main.post(() -> completion.complete(Collections.emptyMap(), message));
    }

    static InitializationConfig vendorConfig(AdMobConfig config) {
        // The app id is the builder's only required argument; the request configuration below is
        // attached to it.
        return new InitializationConfig.Builder(config.appId)
            .setRequestConfiguration(requestConfig(config))
            .build();
    }

    static RequestConfiguration requestConfig(AdMobConfig config) {
        return new RequestConfiguration.Builder()
            .setTagForChildDirectedTreatment(childTag(config.childDirected))
            .setTagForUnderAgeOfConsent(ageTag(config.underAgeOfConsent))
            .setMaxAdContentRating(rating(config.maxContentRating))
            .build();
    }

    static Map<String, AdMobState.Adapter> adapterStates(InitializationStatus status) {
        // LinkedHashMap keeps the adapters in the order the SDK's status map iterates them.
        Map<String, AdMobState.Adapter> states = new LinkedHashMap<>();
        for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
            AdapterStatus value = entry.getValue();
            AdMobState.AdapterPhase phase;
            // Any initialization state not listed here maps to UNKNOWN.
            switch (value.getInitializationState()) {
                case NOT_STARTED:
                    phase = AdMobState.AdapterPhase.NOT_STARTED;
                    break;
                case INITIALIZING:
                    phase = AdMobState.AdapterPhase.INITIALIZING;
                    break;
                case COMPLETE:
                    phase = AdMobState.AdapterPhase.COMPLETE;
                    break;
                case FAILED:
                    phase = AdMobState.AdapterPhase.FAILED;
                    break;
                case TIMED_OUT:
                    phase = AdMobState.AdapterPhase.TIMED_OUT;
                    break;
                default:
                    phase = AdMobState.AdapterPhase.UNKNOWN;
                    break;
            }
            // Each adapter's description and latency are copied unchanged, keyed by the SDK's
            // adapter name.
            states.put(entry.getKey(), new AdMobState.Adapter(phase, value.getDescription(), value.getLatency()));
        }
        return states;
    }

    private static RequestConfiguration.TagForChildDirectedTreatment childTag(AdMobConfig.Tag tag) {
        // Any Tag other than TRUE or FALSE maps to the unspecified SDK value; ageTag below follows
        // the same rule.
        switch (tag) {
            case TRUE:
                return RequestConfiguration.TagForChildDirectedTreatment.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
            case FALSE:
                return RequestConfiguration.TagForChildDirectedTreatment.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            default:
                return RequestConfiguration.TagForChildDirectedTreatment.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        }
    }

    private static RequestConfiguration.TagForUnderAgeOfConsent ageTag(AdMobConfig.Tag tag) {
        switch (tag) {
            case TRUE:
                return RequestConfiguration.TagForUnderAgeOfConsent.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE;
            case FALSE:
                return RequestConfiguration.TagForUnderAgeOfConsent.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE;
            default:
                return RequestConfiguration.TagForUnderAgeOfConsent.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        }
    }

    private static RequestConfiguration.MaxAdContentRating rating(AdMobConfig.ContentRating value) {
        // Ratings other than G, PG, T and MA map to the unspecified SDK value.
        switch (value) {
            case G:
                return RequestConfiguration.MaxAdContentRating.MAX_AD_CONTENT_RATING_G;
            case PG:
                return RequestConfiguration.MaxAdContentRating.MAX_AD_CONTENT_RATING_PG;
            case T:
                return RequestConfiguration.MaxAdContentRating.MAX_AD_CONTENT_RATING_T;
            case MA:
                return RequestConfiguration.MaxAdContentRating.MAX_AD_CONTENT_RATING_MA;
            default:
                return RequestConfiguration.MaxAdContentRating.MAX_AD_CONTENT_RATING_UNSPECIFIED;
        }
    }
}
