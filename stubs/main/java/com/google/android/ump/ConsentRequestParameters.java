// Stand-in for UMP (the User Messaging Platform), a consent service for ads not served here.
package com.google.android.ump;

public final class ConsentRequestParameters {
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder builder) {
        debugSettings = builder.debugSettings;
    }

    public static final class Builder {
        private ConsentDebugSettings debugSettings;

        /** The stand-in shows the same form at any age. */
        public Builder setTagForUnderAgeOfConsent(boolean value) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings value) {
            debugSettings = value;
            return this;
        }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}
