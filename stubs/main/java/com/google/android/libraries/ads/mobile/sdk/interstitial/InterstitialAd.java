// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

import java.util.UUID;

public final class InterstitialAd implements Ad {
    private final ResponseInfo responseInfo =
            new ResponseInfo(InterstitialAd.class.getName(), UUID.randomUUID().toString());
    private InterstitialAdEventCallback callback;

    private InterstitialAd() { }

    /** Every request is filled, with a fresh ad. */
    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    @Override public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setAdEventCallback(InterstitialAdEventCallback value) { callback = value; }

    /** The stand-in has no creative to display: it is shown, makes its impression and is closed. */
    public void show(Activity activity) {
        InterstitialAdEventCallback events = callback;
        if (events == null) return;
        events.onAdShowedFullScreenContent();
        events.onAdImpression();
        events.onAdDismissedFullScreenContent();
    }

    @Override public void destroy() { callback = null; }
}
