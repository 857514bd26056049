// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdLoadCallback<T extends Ad> {
    void onAdLoaded(T ad);

    void onAdFailedToLoad(LoadAdError error);
}
