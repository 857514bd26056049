/*
 * Drives one banner slot through load attempts, each held as a Run that owns a Surface made by the
 * Gateway. Only the Run in current may report. Its callbacks count only while the flow is open,
 * the run is still current, and the allowed supplier returns true. Otherwise they are dropped or
 * their creative is rejected. A Run's Creative queues impression, click and paid callbacks until
 * loaded() accepts it, then replays them. A creative that does not render triggers at most one
 * reload per load() or layout change. invalidate() discards the current run and destroys its
 * surface, and close() also drops the listener.
 */
package com.evvolia.sdk.ads.admob;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

final class BannerFlow {
    /**
     * The flow calls load once per run with the run to report into, toggles visible, hands
     * watchRender a callback that forces one reload, and calls destroy when the run is discarded.
     */
    interface Surface {
        void load(Run run);
        void watchRender(Runnable run);
        void visible(boolean visible);
        void destroy();
    }

    /**
     * Makes a fresh Surface for every run; relayout may replace it.
     */
    interface Gateway {
        Surface create();
    }

    private final BannerEvent.Format format;
    private final String unit;
    private final String placement;
    /**
     * Read before starting, on visibility changes and on every run callback; a false result
     * discards the current run in visible() and makes all its callbacks inert.
     */
    private final BooleanSupplier allowed;
    private Gateway gateway;
    private BannerEvent.Listener listener;
    private final BannerEvent.Revenue revenue;
    private BannerLayout layout;
    private Run current;
    /**
     * The display the caller asked for; a surface is shown only when this is true and a creative
     * has been accepted.
     */
    private boolean wanted;
    /**
     * Set by the first load(), so that relayout restarts loading only for a caller that has
     * already asked for ads.
     */
    private boolean requested;
    /**
     * Limits the render-failure reload to one per load() or layout change; the reload started by
     * the watcher keeps it true, so that run cannot retry again.
     */
    private boolean renderRetried;
    private boolean closed;

    BannerFlow(
            BannerEvent.Format format,
            String unit,
            String placement,
            BooleanSupplier allowed,
            Gateway gateway,
            BannerEvent.Listener listener,
            BannerEvent.Revenue revenue
    ) {
        this.format = format;
        this.unit = unit;
        this.placement = placement;
        this.allowed = allowed;
        this.gateway = gateway;
        this.listener = listener;
        this.revenue = revenue;
    }

    /**
     * Checks run in priority order: closed, then missing space, then the run. A run that failed
     * without any creative counts as IDLE, so load() may start afresh.
     */
    BannerSlot.State state() {
        if (closed) return BannerSlot.State.CLOSED;
        if (layout != null && !layout.hasSpace()) return BannerSlot.State.WAITING_FOR_SPACE;
        if (current == null || current.failed && current.ad == null) return BannerSlot.State.IDLE;
        return current.ad == null ? BannerSlot.State.LOADING : BannerSlot.State.READY;
    }

    BannerSlot.Result load() {
        if (closed) return BannerSlot.Result.CLOSED;
        // Set before the space check, so a later relayout that gains space still starts loading.
        requested = true;
        if (layout != null && !layout.hasSpace()) return BannerSlot.Result.NO_SPACE;
        // closed is checked again because evaluating the supplier may have closed this flow.
        if (!allowed.getAsBoolean()) return closed ? BannerSlot.Result.CLOSED : BannerSlot.Result.BLOCKED;
        // A run that is loading or already holds a creative yields BUSY rather than a second
        // attempt.
        if (state() != BannerSlot.State.IDLE) return BannerSlot.Result.BUSY;
        renderRetried = false;
        return start();
    }

    /**
     * The layout argument must not be null. An equal layout keeps the current run, while any other
     * layout discards it, even one with a ready creative. For example, a change to a layout
     * without space destroys the run and returns NO_SPACE.
     */
    BannerSlot.Result relayout(Gateway gateway, BannerLayout layout) {
        if (closed) return BannerSlot.Result.CLOSED;
        if (layout.equals(this.layout)) {
            return this.layout.hasSpace() ? BannerSlot.Result.UNCHANGED : BannerSlot.Result.NO_SPACE;
        }
        invalidate();
        this.gateway = gateway;
        this.layout = layout;
        renderRetried = false;
        if (!layout.hasSpace()) return BannerSlot.Result.NO_SPACE;
        if (!requested) return BannerSlot.Result.UPDATED;
        if (!allowed.getAsBoolean()) return closed ? BannerSlot.Result.CLOSED : BannerSlot.Result.BLOCKED;
        return start();
    }

    /**
     * Returns STARTED whenever space exists, even when surface creation or loading throws. The
     * error is then reported as LOAD_FAILED only if the run is still active.
     */
    private BannerSlot.Result start() {
        if (layout != null && !layout.hasSpace()) return BannerSlot.Result.NO_SPACE;
        invalidate();
        Run run = new Run();
        current = run;
        try {
            run.surface = gateway.create();
            // The surface stays hidden until a creative is loaded.
            run.surface.visible(false);
            run.surface.load(run);
        } catch (RuntimeException failure) {
            run.failed(FullscreenFlow.exception(failure));
            // Drop the failed attempt unless a creative was already accepted for it.
            if (current == run && run.ad == null) invalidate();
        }
        return BannerSlot.Result.STARTED;
    }

    /**
     * The render watcher is re-armed only when the wanted value flips, not on repeated calls with
     * the same value.
     */
    void visible(boolean wanted) {
        if (closed) return;
        boolean changed = this.wanted != wanted;
        this.wanted = wanted;
        if (!allowed.getAsBoolean()) {
            invalidate();
        } else if (current != null && current.surface != null) {
            current.surface.visible(this.wanted && current.ad != null);
            if (changed) current.watchRender();
        }
    }

    /**
     * current is cleared before destroy, so any callback from the old run, even one raised by
     * destroy itself, fails active().
     */
    void invalidate() {
        Run run = current;
        current = null;
        if (run == null) return;
        Surface surface = run.surface;
        run.surface = null;
        run.ad = null;
        if (surface != null) surface.destroy();
    }

    void close() {
        if (closed) return;
        closed = true;
        // With the listener gone, emit() drops every later event.
        listener = null;
        invalidate();
    }

    private boolean active(Run run) {
        return !closed && current == run && allowed.getAsBoolean();
    }

    private void emit(BannerEvent.Kind kind, String adId, FullscreenEvent.Failure failure) {
        emit(kind, adId, failure, "", "");
    }

    private void emit(
            BannerEvent.Kind kind,
            String adId,
            FullscreenEvent.Failure failure,
            String network,
            String responseId
    ) {
        // After close() the listener is null and the event is not built.
        BannerEvent.Listener receiver = listener;
        if (receiver != null) receiver.onAdEvent(new BannerEvent(
                kind, format, unit, placement, adId, failure, network, responseId
        ));
    }

    final class Run {
        private Surface surface;
        private Creative ad;
        private boolean failed;

        Creative creative(Object identity) {
            return new Creative(identity);
        }

        Creative creative(Object identity, String network, String responseId) {
            return new Creative(identity, network, responseId);
        }

        /**
         * A creative already accepted is ignored. An inactive run rejects the creative and runs
         * the caller's reject action. A second wrapper with the same identity as the accepted
         * creative is rejected. A creative with a new identity replaces the accepted one on this
         * run, clears failed, shows the surface if wanted, emits LOADED, replays queued callbacks
         * and arms the render watcher.
         */
        void loaded(Creative ad, Runnable reject) {
            if (ad.accepted) return;
            if (!active(this)) {
                ad.reject();
                reject.run();
                return;
            }
            if (this.ad != null && this.ad.identity == ad.identity) {
                if (this.ad != ad) ad.reject();
                return;
            }
            this.ad = ad;
            failed = false;
            ad.accepted = true;
            surface.visible(wanted);
            emit(BannerEvent.Kind.LOADED, ad.id, null, ad.network, ad.responseId);
            // accepted is already true here, so a callback registered during the replay runs at
            // once rather than landing in the cleared list.
            List<Runnable> callbacks = new ArrayList<>(ad.pending);
            ad.pending.clear();
            for (Runnable callback : callbacks) callback.run();
            watchRender();
        }

        /**
         * failed with no creative makes state() report IDLE, which lets load() retry.
         */
        void failed(FullscreenEvent.Failure failure) {
            if (!active(this)) return;
            failed = true;
            emit(BannerEvent.Kind.LOAD_FAILED, null, failure);
        }

        private void watchRender() {
            if (renderRetried || !wanted || ad == null || !active(this) || surface == null) return;
            Creative watched = ad;
            surface.watchRender(() -> {
                // State is rechecked because the creative may have been replaced, hidden or
                // invalidated since the watcher was armed.
                if (renderRetried || !wanted || ad != watched || !active(this)) return;
                renderRetried = true;
                String adId = watched.id;
                invalidate();
                emit(BannerEvent.Kind.RENDER_RETRY, adId, null);
                // Reload once in place of the creative that did not render.
                if (!closed && current == null && allowed.getAsBoolean()) start();
            });
        }

        final class Creative {
            /**
             * A random id per wrapper, used as adId in events and paid values.
             */
            private final String id = UUID.randomUUID().toString();
            /**
             * Compared by reference to spot a second wrapper for an underlying ad already
             * accepted.
             */
            private final Object identity;
            private final String network;
            private final String responseId;
            /**
             * Keyed by reference, so each paid identity is reported at most once per creative.
             */
            private final IdentityHashMap<Object, Boolean> paid = new IdentityHashMap<>();
            private final List<Runnable> pending = new ArrayList<>();
            private boolean impressed;
            private boolean accepted;
            private boolean rejected;

            Creative(Object identity) {
                this(identity, "", "");
            }

            Creative(Object identity, String network, String responseId) {
                this.identity = identity;
                this.network = network;
                this.responseId = responseId;
            }

            private void reject() {
                rejected = true;
                pending.clear();
            }

            /**
             * Callbacks on a rejected creative are dropped. On an accepted one they run now.
             * Before acceptance they are queued only while the run is active and discarded
             * otherwise.
             */
            private void afterLoaded(Runnable callback) {
                if (rejected) return;
                if (accepted) {
                    callback.run();
                } else if (active(Run.this)) {
                    pending.add(callback);
                }
            }

            void impression() {
                afterLoaded(() -> {
                    // Reported at most once, and only while this creative is still the run's
                    // accepted ad.
                    if (impressed || !active(Run.this) || ad != this) return;
                    impressed = true;
                    emit(BannerEvent.Kind.IMPRESSION, id, null, network, responseId);
                });
            }

            void clicked() {
                afterLoaded(() -> {
                    if (active(Run.this) && ad == this) {
                        emit(BannerEvent.Kind.CLICKED, id, null, network, responseId);
                    }
                });
            }

            void paid(Object identity, long micros, String currency, int precision, String network, String responseId) {
                // Unlike impressions and clicks, paid values are not gated on the run being active
                // or on this creative still being current, so revenue is still reported after
                // replacement or invalidation.
                afterLoaded(() -> {
                    if (paid.put(identity, Boolean.TRUE) == null) {
                        revenue.onPaid(new BannerEvent.Paid(
                                format, unit, placement, id, micros, currency, precision, network, responseId
                        ));
                    }
                });
            }
        }
    }
}
