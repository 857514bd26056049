// Stand-in for UMP (the User Messaging Platform), a consent service for ads not served here.
package com.google.android.ump;

public final class ConsentRequestParameters {
    final boolean underAgeOfConsent;
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder builder) {
        underAgeOfConsent = builder.underAgeOfConsent;
        debugSettings = builder.debugSettings;
    }

    public static final class Builder {
        private boolean underAgeOfConsent;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean value) {
            underAgeOfConsent = value;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings value) {
            debugSettings = value;
            return this;
        }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}
