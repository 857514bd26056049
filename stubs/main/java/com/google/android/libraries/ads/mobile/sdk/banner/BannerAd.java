// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

import java.util.UUID;

/** The stand-in's banner never refreshes and reports no events; it only holds its response. */
public final class BannerAd implements Ad {
    private final ResponseInfo responseInfo =
            new ResponseInfo(BannerAd.class.getName(), UUID.randomUUID().toString());

    BannerAd() { }

    @Override public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setAdEventCallback(BannerAdEventCallback value) { }

    public void setBannerAdRefreshCallback(BannerAdRefreshCallback value) { }

    @Override public void destroy() { }
}
