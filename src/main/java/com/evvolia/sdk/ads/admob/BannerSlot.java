/*
 * Public handle for one banner placement. The constructor checks that the container belongs to the
 * manager's current Activity and that ids, listener and revenue are present, then builds the
 * gateway and BannerFlow that do the work. The container is held weakly so the slot does not keep
 * the view alive. Public methods require the main thread and delegate to the flow, and listener
 * events are dropped while the manager has no current Activity.
 */
package com.evvolia.sdk.ads.admob;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * A caller-owned banner region inside a container supplied by the caller.
 */
public final class BannerSlot implements AutoCloseable {
    public enum State {IDLE, LOADING, READY, CLOSED, WAITING_FOR_SPACE}
    public enum Result {
        STARTED, BUSY, BLOCKED, CLOSED,
        UPDATED,
        UNCHANGED,
        NO_SPACE
    }

    private final AdMobManager manager;
    private final BannerFlow flow;
    private final GmaBannerGateway gateway;
    private final WeakReference<FrameLayout> container;

    BannerSlot(
        AdMobManager manager, FrameLayout container, BannerSize size,
        String adUnitId, String placement, BannerEvent.Listener listener,
        BannerEvent.Revenue revenue) {
        this.manager = manager;
        Objects.requireNonNull(container);
        Objects.requireNonNull(size);
        Context c = container.getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper around the Activity, until the
        // manager's Activity is found; the next == c check stops on a wrapper whose base context
        // is itself. With no current Activity, the walk ends at a non-wrapper context and the
        // check below throws.
        while (c instanceof ContextWrapper && c != manager.currentActivity()) {
            Context next = ((ContextWrapper) c).getBaseContext();
            if (next == c) break;
            c = next;
        }
        if (c != manager.currentActivity())
            throw new IllegalArgumentException("Container must belong to this manager's Activity");
        this.container = new WeakReference<>(container);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(revenue);
        if (Objects.requireNonNull(adUnitId).trim().isEmpty()
            || Objects.requireNonNull(placement).trim().isEmpty()) {
            throw new IllegalArgumentException("Ad unit and placement are required");
        }
        gateway = new GmaBannerGateway(
            manager::currentActivity, container, size, adUnitId);
        flow = new BannerFlow(
            size.format, adUnitId, placement, () -> manager.getState().canLoadAds,
            gateway,
            event -> {
                if (manager.currentActivity() != null) listener.onAdEvent(event);
            }, revenue);
    }

    public Result load() {
        AdMobManager.requireMainThread();
        return flow.load();
    }

    public void setVisible(boolean visible) {
        AdMobManager.requireMainThread();
        flow.visible(visible);
    }

    /** Applies new container bounds (width, height) to the banner. */
    public Result relayout(int width, int height) {
        AdMobManager.requireMainThread();
        manager.currentActivity();
        // A closed slot answers CLOSED without deriving a gateway for the new bounds.
        if (flow.state() == State.CLOSED) return Result.CLOSED;
        GmaBannerGateway forBounds = gateway.forBounds(width, height);
        return flow.relayout(forBounds, forBounds.layout);
    }

    public State getState() {
        AdMobManager.requireMainThread();
        manager.currentActivity();
        return flow.state();
    }

    void invalidateConsent() { flow.invalidate(); }

    boolean usesContainer(FrameLayout layout) {
        // Identity comparison; after close() or garbage collection the reference is empty, so this
        // is false for any non-null layout.
        return container.get() == layout;
    }

    @Override public void close() {
        AdMobManager.requireMainThread();
        flow.close();
        container.clear();
        manager.removeSlot(this);
    }
}
