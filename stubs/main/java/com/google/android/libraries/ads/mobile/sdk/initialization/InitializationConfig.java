// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.initialization;

import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;

import java.util.Objects;

public final class InitializationConfig {
    private InitializationConfig() { }

    /** The stand-in's ads don't depend on the app id or the request settings. */
    public static final class Builder {
        public Builder(String applicationId) { Objects.requireNonNull(applicationId); }

        public Builder setRequestConfiguration(RequestConfiguration value) { return this; }

        public InitializationConfig build() { return new InitializationConfig(); }
    }
}
