package com.evvolia.sdk.consent;

/**
 * Receives every current UMP state on the Activity main thread.
 */
public interface ConsentListener {
    /**
     * May close the manager from inside this call; the flow checks again before continuing.
     */
    void onConsentStateChanged(final ConsentState state);
}
