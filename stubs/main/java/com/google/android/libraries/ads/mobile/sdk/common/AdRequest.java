// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

import java.util.Objects;

public final class AdRequest {
    final String adUnitId;

    private AdRequest(String adUnitId) { this.adUnitId = adUnitId; }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) { this.adUnitId = Objects.requireNonNull(adUnitId); }

        public AdRequest build() { return new AdRequest(adUnitId); }
    }
}
