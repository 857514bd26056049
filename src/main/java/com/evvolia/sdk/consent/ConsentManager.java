/*
 * Adapts Google's UMP SDK to ConsentFlow for one Activity: the constructor builds the request
 * parameters, optionally with EEA debug geography for a registered test device in a debuggable
 * app, and UmpGateway forwards each flow step to the SDK. SDK callbacks reach the flow only
 * through deliver(), which runs them on the main thread while the Activity is still live. usable()
 * closes the manager as soon as the Activity is finishing or destroyed, so later calls return
 * false and pending results are dropped. Public methods throw IllegalStateException off the main
 * thread.
 */
package com.evvolia.sdk.consent;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Objects;

/**
 * Single-writer UMP lifecycle: update, consent form and state publication.
 *
 * <p>Callers own this object from the main thread and must {@link #close()} it when
 * the owning {@link Activity} goes away.</p>
 */
public final class ConsentManager implements AutoCloseable {
    private final ConsentInformation information;
    private final ConsentRequestParameters parameters;
    private final ConsentFlow flow;
    /**
     * Posts SDK callbacks that arrive off the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity activity;

    public ConsentManager(final Activity activity,
                          final boolean underAgeOfConsent,
                          final ConsentListener listener,
                          final ConsentTestOptions testOptions) {
        requireMainThread();
        this.activity = Objects.requireNonNull(activity);
        Objects.requireNonNull(listener);
        if (activity.isDestroyed() || activity.isFinishing()) {
            throw new IllegalArgumentException("A live Activity is required");
        }
        ConsentRequestParameters.Builder builder =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(underAgeOfConsent);
        if (testOptions != null) {
            // Test settings are checked in order: a non-debuggable app is rejected first, then a
            // device that the built debug settings do not report as a test device.
            ConsentTestOptions.requireDebuggable(
                    (activity.getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            ConsentDebugSettings debug =
                    new ConsentDebugSettings.Builder(activity)
                            .addTestDeviceHashedId(testOptions.deviceHashedId)
                            .setDebugGeography(
                                    ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                            .build();
            if (!debug.isTestDevice()) {
                throw new IllegalArgumentException("This device is not registered for UMP testing");
            }
            builder.setConsentDebugSettings(debug);
        }
        // Taken from the application context, not from the Activity itself.
        information =
                UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
        // Test-only: clears stored consent before the first request.
        if (testOptions != null && testOptions.resetBeforeRequest) information.reset();
        parameters = builder.build();
        flow = new ConsentFlow(new UmpGateway(), listener);
    }

    public ConsentManager(final Activity activity, final boolean underAgeOfConsent,
                          final ConsentListener listener) {
        this(activity, underAgeOfConsent, listener, null);
    }

    public boolean requestConsent() {
        requireMainThread();
        // usable() runs first, so a finishing Activity closes the manager and the call returns
        // false without touching the flow.
        return usable() && flow.request();
    }

    public boolean showPrivacyOptions() {
        requireMainThread();
        return usable() && flow.showPrivacyOptions();
    }

    public ConsentState getState() {
        requireMainThread();
        // Called for its side effect: a dead Activity closes the manager, and the snapshot
        // returned is then the cleared state.
        usable();
        return flow.state();
    }

    /**
     * Stops Android delivery and releases callback capabilities owned by this object.
     *
     * <p>An in-flight SDK request may still finish, but this manager will be closed and
     * will not receive or retain its result.</p>
     */
    @Override
    public void close() {
        requireMainThread();
        // Closing the flow bumps its generation, so results still delivered afterwards are
        // ignored; clearing the Activity keeps usable() false for good.
        flow.close();
        activity = null;
    }

    private boolean usable() {
        // Null only after close(); from then on every entry point returns false.
        if (activity == null) return false;
        if (activity.isDestroyed() || activity.isFinishing()) {
            close();
            return false;
        }
        return true;
    }

    private void deliver(final Runnable action) {
        // On the main thread the action runs inline; otherwise it is posted, and usable() is
        // checked again when it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (usable()) action.run();
            return;
        }
        main.post(() -> { if (usable()) action.run(); });
    }

    private static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ConsentManager must be used on the main thread");
        }
    }

    private static ConsentState.Failure failure(final ConsentState.Stage stage,
                                                final FormError error) {
        // A null FormError means the step succeeded, which ConsentFlow treats as a normal finish.
        return error == null
                ? null
                : new ConsentState.Failure(stage, error.getErrorCode(), error.getMessage());
    }

    /**
     * Implements the flow's Gateway on top of UMP; every result goes back through deliver().
     */
    private final class UmpGateway implements ConsentFlow.Gateway {
        @Override
        public void update(final ConsentFlow.Completion completion) {
            information.requestConsentInfoUpdate(
                    activity,
                    parameters,
                    () -> deliver(() -> completion.complete(null)),
                    error -> deliver(() -> completion.complete(
                            failure(ConsentState.Stage.UPDATE, error))));
        }

        @Override
        public void collect(final ConsentFlow.Completion completion) {
            // When the manager is unusable it is already closed, so the flow is CLOSED and needs
            // no completion.
            if (!usable()) return;
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity,
                    error -> deliver(() -> completion.complete(
                            failure(ConsentState.Stage.CONSENT_FORM, error))));
        }

        @Override
        public void privacy(final ConsentFlow.Completion completion) {
            if (!usable()) return;
            UserMessagingPlatform.showPrivacyOptionsForm(
                    activity,
                    error -> deliver(() -> completion.complete(
                            failure(ConsentState.Stage.PRIVACY_OPTIONS, error))));
        }

        @Override
        public boolean canRequestAds() { return information.canRequestAds(); }

        @Override
        public ConsentState.PrivacyOptions privacyOptions() {
            // Any status other than REQUIRED or NOT_REQUIRED maps to UNKNOWN.
            switch (information.getPrivacyOptionsRequirementStatus()) {
                case REQUIRED:
                    return ConsentState.PrivacyOptions.REQUIRED;
                case NOT_REQUIRED:
                    return ConsentState.PrivacyOptions.NOT_REQUIRED;
                default:
                    return ConsentState.PrivacyOptions.UNKNOWN;
            }
        }
    }
}
