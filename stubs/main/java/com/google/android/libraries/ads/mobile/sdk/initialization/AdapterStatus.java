// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.initialization;

public final class AdapterStatus {
    public enum InitializationState { NOT_STARTED, INITIALIZING, COMPLETE, FAILED, TIMED_OUT }

    private final InitializationState state;
    private final String description;
    private final int latency;

    public AdapterStatus(InitializationState state, String description, int latency) {
        this.state = state;
        this.description = description;
        this.latency = latency;
    }

    public InitializationState getInitializationState() { return state; }
    public String getDescription() { return description; }
    public int getLatency() { return latency; }
}
