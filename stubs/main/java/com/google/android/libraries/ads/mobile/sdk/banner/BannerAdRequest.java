// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.banner;

import java.util.Objects;

public final class BannerAdRequest {
    final String adUnitId;
    final AdSize adSize;

    private BannerAdRequest(String adUnitId, AdSize adSize) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    public static final class Builder {
        private final String adUnitId;
        private final AdSize adSize;

        public Builder(String adUnitId, AdSize adSize) {
            this.adUnitId = Objects.requireNonNull(adUnitId);
            this.adSize = Objects.requireNonNull(adSize);
        }

        public BannerAdRequest build() { return new BannerAdRequest(adUnitId, adSize); }
    }
}
