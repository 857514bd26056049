// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.initialization.AdapterStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;

import java.util.Collections;
import java.util.Objects;

public final class MobileAds {
    public interface OnAdapterInitializationCompleteListener {
        void onAdapterInitializationComplete(InitializationStatus status);
    }

    private MobileAds() { }

    /** The stand-in is its own only adapter and has nothing to start: it is complete at once. */
    public static void initialize(Context context, InitializationConfig config,
                                  OnAdapterInitializationCompleteListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(config);
        AdapterStatus status = new AdapterStatus(AdapterStatus.InitializationState.COMPLETE, "Ready", 0);
        listener.onAdapterInitializationComplete(new InitializationStatus(
                Collections.singletonMap(MobileAds.class.getName(), status)));
    }
}
