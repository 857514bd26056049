/*
 * Carries what ConsentFlow publishes: whether a pass is running, whether it finished, whether ads
 * may be requested, the privacy options requirement, and the failure of the step that broke the
 * pass, or null on success. The package-private constructor keeps creation inside this package;
 * Failure holds the stage plus the SDK error code and message.
 */
package com.evvolia.sdk.consent;

/** Immutable snapshot of the UMP process. */
public final class ConsentState {
    public enum Stage { UPDATE, CONSENT_FORM, PRIVACY_OPTIONS }
    public enum PrivacyOptions { UNKNOWN, REQUIRED, NOT_REQUIRED }

    public static final class Failure {
        public final Stage stage;
        public final int code;
        public final String message;
        public Failure(final Stage stage, final int code, final String message) {
            this.stage = stage;
            this.code = code;
            this.message = message;
        }
    }

    public final boolean requestInProgress;
    public final boolean processEnded;
    public final boolean canRequestAds;
    public final PrivacyOptions privacyOptions;
    public final Failure failure;

    ConsentState(final boolean requestInProgress,
                 final boolean processEnded,
                 final boolean canRequestAds,
                 final PrivacyOptions privacyOptions,
                 final Failure failure) {
        this.requestInProgress = requestInProgress;
        this.processEnded = processEnded;
        this.canRequestAds = canRequestAds;
        this.privacyOptions = privacyOptions;
        this.failure = failure;
    }
}
