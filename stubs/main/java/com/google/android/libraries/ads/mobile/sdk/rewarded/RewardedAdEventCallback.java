// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;

public interface RewardedAdEventCallback {
    default void onAdShowedFullScreenContent() { }
    default void onAdDismissedFullScreenContent() { }
    default void onAdFailedToShowFullScreenContent(FullScreenContentError error) { }
    default void onAdImpression() { }
    default void onAdClicked() { }
    default void onAdPaid(AdValue value) { }
}
