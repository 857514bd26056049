// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.initialization;

import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;

import java.util.Objects;

public final class InitializationConfig {
    final String applicationId;
    final RequestConfiguration requestConfiguration;

    private InitializationConfig(Builder builder) {
        applicationId = builder.applicationId;
        requestConfiguration = builder.requestConfiguration;
    }

    public static final class Builder {
        private final String applicationId;
        private RequestConfiguration requestConfiguration;

        public Builder(String applicationId) { this.applicationId = Objects.requireNonNull(applicationId); }

        public Builder setRequestConfiguration(RequestConfiguration value) {
            requestConfiguration = value;
            return this;
        }

        public InitializationConfig build() { return new InitializationConfig(this); }
    }
}
