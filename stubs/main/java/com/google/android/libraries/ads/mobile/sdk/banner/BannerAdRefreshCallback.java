// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

public interface BannerAdRefreshCallback {
    default void onAdRefreshed() { }
    default void onAdFailedToRefresh(LoadAdError error) { }
}
