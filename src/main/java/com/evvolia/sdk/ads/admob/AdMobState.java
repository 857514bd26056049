package com.evvolia.sdk.ads.admob;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Immutable AdMob initialization snapshot with defensively copied adapter diagnostics. */
public final class AdMobState {
    public enum Initialization {
        NOT_STARTED,
        INITIALIZING,
        COMPLETE,
        FAILED
    }

    public enum AdapterPhase {
        NOT_STARTED,
        INITIALIZING,
        COMPLETE,
        TIMED_OUT,
        FAILED,
        UNKNOWN
    }

    /** One adapter diagnostic reported by GMA. */
    public static final class Adapter {
        /** Lifecycle phase reported for this adapter. */
        public final AdapterPhase phase;
        /** Adapter description. */
        public final String description;
        /** Initialization latency in milliseconds. */
        public final int latencyMillis;

        /**
         * Values are stored exactly as given, with no checks.
         */
        public Adapter(AdapterPhase phase, String description, int latencyMillis) {
            this.phase = phase;
            this.description = description;
            this.latencyMillis = latencyMillis;
        }
    }

    /** GMA SDK initialization phase. Fill rate, ad load, show, click, or revenue is outside this state. */
    public final Initialization initialization;
    /** Whether the supplied consent state permits a GMA request once initialized. */
    public final boolean consentAllowsAds;
    /** Whether ad requests may be made now: consent permits requests and GMA initialization is complete. */
    public final boolean canLoadAds;
    /** Immutable adapter diagnostics. */
    public final Map<String, Adapter> adapters;
    /** Failure description. */
    public final String failure;

    AdMobState(
            Initialization initialization,
            boolean consentAllowsAds,
            Map<String, Adapter> adapters,
            String failure
    ) {
        this.initialization = initialization;
        this.consentAllowsAds = consentAllowsAds;
        // Derived, never passed in. Example: consent allowed while INITIALIZING gives false;
        // consent allowed and COMPLETE gives true.
        canLoadAds = consentAllowsAds && initialization == Initialization.COMPLETE;
        // Copying before wrapping keeps later changes to the caller's map from showing here, and
        // keeps adapter insertion order. A null map throws NullPointerException.
        this.adapters = Collections.unmodifiableMap(new LinkedHashMap<>(adapters));
        this.failure = failure;
    }
}
