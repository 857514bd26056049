package com.evvolia.sdk.ads.admob;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.evvolia.sdk.consent.ConsentListener;
import com.evvolia.sdk.consent.ConsentState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * UI-lifetime owner for AdMob fullscreen and banner slots.
 *
 * <p>A manager belongs to one live Activity. Slots and callbacks are valid only on the main thread.
 * {@link #close()} closes the attached session together with every fullscreen and banner slot; a new
 * manager must be created for a later Activity.
 */
public final class AdMobManager implements ConsentListener, AutoCloseable {
    /**
     * Shared by every manager in the process and built from the first manager's config. Later
     * managers only pass their config to attach().
     */
    private static InitializationCoordinator process;
    /**
     * The same lease instance goes to every fullscreen slot of every manager.
     */
    private static final FullscreenLease fullscreenLease = new FullscreenLease();
    /**
     * Weak, so the manager never keeps a dead Activity alive. Once get() returns null, usable()
     * closes the manager.
     */
    private final WeakReference<Activity> activity;
    private final InitializationCoordinator.Session session;
    private final Set<FullscreenAd> slots = new LinkedHashSet<>();
    private final Set<BannerSlot> banners = new LinkedHashSet<>();

    /**
     * Attaches this manager to the process-scoped GMA initialization session.
     *
     * @param activity the live Activity used by future presentations on the main thread
     * @param config the configuration used if this is the first attached lifecycle session
     * @param listener the state listener; available adapter details remain diagnostic
     * @throws NullPointerException if any argument is {@code null}
     * @throws IllegalArgumentException if {@code activity} is destroyed or finishing
     * @throws IllegalStateException if called off the main thread
     */
    public AdMobManager(Activity activity, AdMobConfig config, AdMobListener listener) {
        requireMainThread();
        Objects.requireNonNull(activity);
        Objects.requireNonNull(config);
        Objects.requireNonNull(listener);
        if (activity.isDestroyed() || activity.isFinishing()) {
            throw new IllegalArgumentException("A live Activity is required");
        }
        this.activity = new WeakReference<>(activity);
        // Uses the application context so the process-wide coordinator holds no reference to this
        // Activity.
        if (process == null) process = new InitializationCoordinator(config, new GmaInitializationGateway(
                activity.getApplicationContext(), config
        ));
        // State changes reach the listener only while this manager is usable. A change arriving
        // after the Activity dies closes the manager instead.
        session = process.attach(config, state -> {
            if (usable()) listener.onAdMobStateChanged(state);
        });
        // closeSlots is hooked to the session's close. This is how close() tears down every slot.
        session.onClose(this::closeSlots);
    }

    /**
     * Updates the mobile-ads barrier for the current consent state. When ads may no longer be requested,
     * every fullscreen and banner slot is told that its consent is invalid.
     */
    @Override
    public void onConsentStateChanged(ConsentState state) {
        requireMainThread();
        Objects.requireNonNull(state);
        if (!usable()) return;
        // Slots are invalidated first, and only then is the session told. Iterating copies lets
        // slots leave the sets meanwhile.
        if (!state.canRequestAds) {
            for (FullscreenAd slot : new ArrayList<>(slots)) slot.invalidateConsent();
            for (BannerSlot slot : new ArrayList<>(banners)) slot.invalidateConsent();
        }
        session.consentChanged(state.canRequestAds);
    }

    /**
     * Creates a retained fullscreen GMA slot.
     *
     * @param format the full-screen content format
     * @param adUnitId the AdMob unit ID
     * @param placement the game placement label forwarded to listeners
     * @param listener receives slot events
     * @param transactions receives slot transactions
     * @return a full-screen slot registered for teardown with this manager
     * @throws IllegalStateException if called off the main thread or after {@link #close()}
     */
    public FullscreenAd createFullscreen(
            FullscreenEvent.Format format,
            String adUnitId,
            String placement,
            FullscreenEvent.Listener listener,
            FullscreenEvent.Transactions transactions
    ) {
        requireMainThread();
        if (!usable()) throw new IllegalStateException("AdMobManager is closed");
        FullscreenAd slot = new FullscreenAd(
                this,
                fullscreenLease,
                format,
                adUnitId,
                placement,
                listener,
                transactions
        );
        slots.add(slot);
        return slot;
    }

    Activity currentActivity() {
        return usable() ? activity.get() : null;
    }

    void removeSlot(FullscreenAd slot) {
        slots.remove(slot);
    }

    void removeSlot(BannerSlot slot) {
        banners.remove(slot);
    }

    /**
     * Attaches one banner or medium-rectangle creative to a caller-owned container.
     *
     * <p>Already-attached slots that use the same container are closed, so the container holds at most
     * one live slot.
     *
     * @param container the frame layout owned by the Activity and used by the new slot
     * @param size the creative size shown in the container
     * @param adUnitId the AdMob unit ID
     * @param placement the game placement label forwarded to listeners
     * @param listener receives slot events
     * @param revenue receives paid events for accepted creatives
     * @return a banner slot registered for teardown with this manager
     * @throws IllegalStateException if called off the main thread or after {@link #close()}
     */
    public BannerSlot createBanner(
            FrameLayout container,
            BannerSize size,
            String adUnitId,
            String placement,
            BannerEvent.Listener listener,
            BannerEvent.Revenue revenue
    ) {
        requireMainThread();
        if (!usable()) throw new IllegalStateException("AdMobManager is closed");
        BannerSlot slot = new BannerSlot(this, container, size, adUnitId, placement, listener, revenue);
        // The new slot is built before older slots on the same container close, and it is
        // registered last. A copy is iterated because closing may remove slots.
        for (BannerSlot existing : new ArrayList<>(banners)) {
            if (existing.usesContainer(container)) existing.close();
        }
        banners.add(slot);
        return slot;
    }

    /**
     * Sets are cleared after closing, so the sets end up empty whether or not a slot removes
     * itself.
     */
    private void closeSlots() {
        for (FullscreenAd slot : new ArrayList<>(slots)) slot.close();
        slots.clear();
        for (BannerSlot slot : new ArrayList<>(banners)) slot.close();
        banners.clear();
        activity.clear();
    }

    /** Returns the current GMA lifecycle snapshot. */
    public AdMobState getState() {
        requireMainThread();
        // Called only for its side effect of closing a manager whose Activity is gone. The
        // snapshot is returned either way.
        usable();
        return session.state();
    }

    /** Closes the attached lifecycle session and releases the Activity. */
    @Override
    public void close() {
        requireMainThread();
        session.close();
        activity.clear();
    }

    /**
     * Not a pure query: any failed check closes the manager. After close() the reference is
     * cleared, so every later call also returns false.
     */
    private boolean usable() {
        Activity current = activity.get();
        if (!session.isClosed()
                && current != null
                && !current.isDestroyed()
                && !current.isFinishing()) {
            return true;
        }
        close();
        return false;
    }

    static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("AdMobManager must be used on the main thread");
        }
    }
}
