/*
 * Tracks one AdMob initialization and passes its state to one listener session at a time. attach
 * requires the config fixed at construction, closes any earlier session and returns a new Session.
 * Initialization starts only when a session reports granted consent, and the gateway is called at
 * most once. Its completion records adapters and failure, sets the phase to COMPLETE or FAILED and
 * republishes to the current owner, and a Session notifies its listener only when phase, consent
 * or failure changed since its last notification.
 */
package com.evvolia.sdk.ads.admob;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final class InitializationCoordinator {
    interface Gateway {
        void initialize(Completion completion);
    }

    interface Completion {
        void complete(Map<String, AdMobState.Adapter> adapters, String failure);
    }

    private final AdMobConfig config;
    private final Gateway gateway;
    private Session owner;
    private AdMobState.Initialization phase = AdMobState.Initialization.NOT_STARTED;
    private Map<String, AdMobState.Adapter> adapters = Collections.emptyMap();
    private String failure;

    InitializationCoordinator(AdMobConfig config, Gateway gateway) {
        this.config = Objects.requireNonNull(config);
        this.gateway = Objects.requireNonNull(gateway);
    }

    Session attach(AdMobConfig requested, AdMobListener listener) {
        Objects.requireNonNull(listener);
        if (!config.equals(requested)) {
            throw new IllegalArgumentException("AdMob process configuration cannot change");
        }
        // Closing the previous session clears owner because that session is still owner; the new
        // session then takes its place.
        Session previous = owner;
        if (previous != null) previous.close();
        owner = new Session(listener);
        return owner;
    }

    private void start() {
        // Only the first start from NOT_STARTED calls the gateway; later consent grants, even
        // after FAILED, do not retry.
        if (phase != AdMobState.Initialization.NOT_STARTED) return;
        phase = AdMobState.Initialization.INITIALIZING;
        gateway.initialize((results, error) -> {
            // A completion that arrives after the phase has already left INITIALIZING is ignored.
            if (phase != AdMobState.Initialization.INITIALIZING) return;
            // The results are copied into an unmodifiable map so later changes to the gateway's
            // map are not seen.
            adapters = Collections.unmodifiableMap(new LinkedHashMap<>(results));
            failure = error;
            phase = error == null ? AdMobState.Initialization.COMPLETE : AdMobState.Initialization.FAILED;
            Session current = owner;
            // Only the current owner is notified; closed sessions are no longer owner.
            if (current != null) current.publish();
        });
    }

    final class Session implements AutoCloseable {
        private AdMobListener listener;
        private Runnable closeAction;
        private boolean allowed;
        private boolean closed;
        private AdMobState lastPublished;

        private Session(AdMobListener listener) {
            this.listener = listener;
        }

        boolean isClosed() { return closed; }

        void onClose(Runnable action) { closeAction = action; }

        void consentChanged(boolean value) {
            if (closed) return;
            allowed = value;
            // Withdrawing consent does not stop initialization already running; it only changes
            // the consent flag in the published state.
            if (value) start();
            publish();
        }

        AdMobState state() {
            // A closed session always reports consent as not allowing ads.
            return new AdMobState(phase, !closed && allowed, adapters, failure);
        }

        private void publish() {
            if (closed) return;
            AdMobState state = state();
            // Adapters are not compared, so a change to adapter states alone does not notify the
            // listener.
            if (lastPublished == null || lastPublished.initialization != state.initialization ||
                lastPublished.consentAllowsAds != state.consentAllowsAds ||
                !Objects.equals(lastPublished.failure, state.failure)) {
                lastPublished = state;
                listener.onAdMobStateChanged(state);
            }
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            allowed = false;
            listener = null;
            // Closing a session that has already been replaced leaves the newer owner attached.
            if (owner == this) owner = null;
            Runnable action = closeAction;
            // The action is cleared before it runs, so it runs at most once.
            closeAction = null;
            if (action != null) action.run();
        }
    }
}
