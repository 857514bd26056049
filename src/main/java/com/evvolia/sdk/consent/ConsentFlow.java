/*
 * Drives one consent pass at a time through a Gateway: request() runs the update and then the
 * consent form, and showPrivacyOptions() runs the privacy form. Each step publishes a fresh
 * ConsentState to the listener. Every pass captures a generation token, and a completion acts only
 * while that token and the expected phase are still current, so callbacks from a superseded pass
 * or after close() are dropped. Only finish() returns the phase to IDLE, which a new pass
 * requires.
 */
package com.evvolia.sdk.consent;

import java.util.Objects;

final class ConsentFlow {
    private enum Phase { IDLE, UPDATE, FORM, PRIVACY, CLOSED }
    interface Completion { void complete(ConsentState.Failure failure); }
    interface Gateway {
        void update(Completion completion);
        void collect(Completion completion);
        void privacy(Completion completion);
        boolean canRequestAds();
        ConsentState.PrivacyOptions privacyOptions();
    }

    private final Gateway gateway;
    private ConsentListener listener;
    private Phase phase = Phase.IDLE;
    /**
     * Bumped by each pass and by close(); completions compare their captured copy against it.
     */
    private long generation;
    private ConsentState state =
            new ConsentState(false, false, false, ConsentState.PrivacyOptions.UNKNOWN, null);

    ConsentFlow(Gateway gateway, ConsentListener listener) {
        this.gateway = Objects.requireNonNull(gateway);
        this.listener = Objects.requireNonNull(listener);
    }

    ConsentState state() { return state; }

    boolean request() {
        if (phase != Phase.IDLE) return false;
        long token = ++generation;
        phase = Phase.UPDATE;
        state = new ConsentState(
                true, false, false, ConsentState.PrivacyOptions.UNKNOWN, null);
        gateway.update(failure -> {
            if (!active(token, Phase.UPDATE)) return;
            if (failure != null) { finish(failure); return; }
            phase = Phase.FORM;
            publish(true, false, null);
            // Publishing calls the listener, which may close this flow, so the phase is checked
            // again before the form starts.
            if (!active(token, Phase.FORM)) return;
            gateway.collect(formFailure -> {
                if (active(token, Phase.FORM)) finish(formFailure);
            });
        });
        // A synchronous callback has already finished the flow; do not show a stale
        // intermediate phase after it.
        if (active(token, Phase.UPDATE)) publish(true, false, null);
        return true;
    }

    boolean showPrivacyOptions() {
        // Reads the last published snapshot, which starts as UNKNOWN, so privacy options stay
        // unavailable until a request pass has reported REQUIRED.
        if (phase != Phase.IDLE
                || state.privacyOptions != ConsentState.PrivacyOptions.REQUIRED) return false;
        long token = ++generation;
        phase = Phase.PRIVACY;
        publish(true, false, null);
        // Still returns true when the listener closed the flow during publish; the pass counts as
        // started.
        if (!active(token, Phase.PRIVACY)) return true;
        gateway.privacy(failure -> {
            if (active(token, Phase.PRIVACY)) finish(failure);
        });
        return true;
    }

    void close() {
        // Once CLOSED, the phase never reaches IDLE again, because finish() only runs for an
        // active token, so request() and showPrivacyOptions() return false from then on.
        phase = Phase.CLOSED;
        ++generation;
        listener = null;
        state = new ConsentState(false, false, false, ConsentState.PrivacyOptions.UNKNOWN, null);
    }

    private boolean active(long token, Phase current) {
        return generation == token && phase == current;
    }

    /**
     * A null failure marks success; either way the pass ends with processEnded set and
     * requestInProgress cleared.
     */
    private void finish(ConsentState.Failure failure) {
        phase = Phase.IDLE;
        publish(false, true, failure);
    }

    private void publish(boolean inProgress, boolean ended, ConsentState.Failure failure) {
        state = new ConsentState(inProgress, ended, gateway.canRequestAds(),
                gateway.privacyOptions(), failure);
        // Copied to a local because close() may clear the field from inside a listener call.
        ConsentListener current = listener;
        if (current != null) current.onConsentStateChanged(state);
    }
}
