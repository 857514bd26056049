package com.evvolia.sdk.ads.admob;

/** Receives AdMob initialization transitions on the main thread. */
public interface AdMobListener {
    /** Adapter outcomes are diagnostic and must not be treated as ad availability. */
    void onAdMobStateChanged(AdMobState state);
}
