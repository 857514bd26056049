// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

import java.util.UUID;

public final class RewardedAd implements Ad {
    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward(RewardItem reward);
    }

    private final ResponseInfo responseInfo =
            new ResponseInfo(RewardedAd.class.getName(), UUID.randomUUID().toString());
    private RewardedAdEventCallback callback;

    private RewardedAd() { }

    /** Every request is filled, with a fresh ad. */
    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        callback.onAdLoaded(new RewardedAd());
    }

    @Override public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setAdEventCallback(RewardedAdEventCallback value) { callback = value; }

    /** Shown and watched to the end at once: the reward is earned before the ad is closed. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardedAdEventCallback events = callback;
        if (events == null) return;
        events.onAdShowedFullScreenContent();
        events.onAdImpression();
        listener.onUserEarnedReward(new RewardItem("Reward", 1));
        events.onAdDismissedFullScreenContent();
    }

    @Override public void destroy() { callback = null; }
}
