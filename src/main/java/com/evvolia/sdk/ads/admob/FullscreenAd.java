/*
 * Public handle for one interstitial or rewarded ad. It validates its arguments and connects a
 * FullscreenFlow to the manager, the ad gateway, the lease and a clock. Public methods require the
 * main thread and delegate to the flow, and close() also removes the ad from the manager.
 */
package com.evvolia.sdk.ads.admob;

import android.app.Activity;
import android.os.SystemClock;

import java.util.Objects;

/**
 * Caller-owned fullscreen ad (interstitial or rewarded).
 */
public final class FullscreenAd implements AutoCloseable {
    public enum State {IDLE, LOADING, READY, SHOWING, CLOSED}
    public enum Result {STARTED, BUSY, BLOCKED, CLOSED, NOT_READY, EXPIRED, ANOTHER_AD_SHOWING}

    private final AdMobManager manager;
    private final FullscreenFlow flow;

    FullscreenAd(
        AdMobManager manager, FullscreenLease lease, FullscreenEvent.Format format,
        String adUnitId, String placement, FullscreenEvent.Listener listener,
        FullscreenEvent.Transactions transactions) {
        this.manager = manager;
        Objects.requireNonNull(format);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(transactions);
        if (Objects.requireNonNull(adUnitId).trim().isEmpty()
            || Objects.requireNonNull(placement).trim().isEmpty()) {
            throw new IllegalArgumentException("Ad unit and placement are required");
        }
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so ages measured with it
        // are not affected by wall-clock changes.
        flow = new FullscreenFlow(
            format, adUnitId, placement,
            new FullscreenFlow.Gate() {
                @Override public boolean canLoad() { return manager.getState().canLoadAds; }
                // Showing needs more than loading: there must also be a current Activity that
                // holds window focus.
                @Override public boolean canShow() {
                    Activity current = manager.currentActivity();
                    return manager.getState().canLoadAds && current != null
                        && current.hasWindowFocus();
                }
            }, new GmaFullscreenGateway(format, adUnitId, manager::currentActivity),
            lease, () -> SystemClock.elapsedRealtime(),
            event -> {
                // Events are dropped while the manager has no current Activity; transactions are
                // passed to the flow unfiltered.
                if (manager.currentActivity() != null) listener.onAdEvent(event);
            }, transactions);
    }

    public Result load() {
        AdMobManager.requireMainThread();
        return flow.load();
    }

    public Result show() {
        AdMobManager.requireMainThread();
        return flow.show();
    }

    public State getState() {
        AdMobManager.requireMainThread();
        manager.currentActivity();
        return flow.state();
    }

    void invalidateConsent() { flow.invalidateConsent(); }

    @Override public void close() {
        AdMobManager.requireMainThread();
        flow.close();
        manager.removeSlot(this);
    }
}
