/*
 * Drives one fullscreen ad slot through load, show and end. load() creates an Attempt, makes it
 * current and hands it to the Gateway; the vendor then calls back into that Attempt, whose methods
 * change the outer state and current fields. Only the Attempt still held in current moves the
 * state, so late callbacks on a replaced Attempt destroy its asset or stay silent toward the
 * listener. show() must take the shared FullscreenLease before presenting, and the lease is
 * released when the show ends. Listener events go through ui(), while reward, paid and terminal
 * records go to transactions.
 */
package com.evvolia.sdk.ads.admob;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;

final class FullscreenFlow {
    /**
     * A READY ad this old is discarded by load() or refused by show() with EXPIRED: one hour is 60
     * × 60 × 1000 = 3,600,000 ms.
     */
    static final long MAX_AGE_MS = 60L * 60L * 1000L;

    interface Gate {
        boolean canLoad();

        boolean canShow();
    }

    /**
     * identity() lets loaded() tell, by reference, a repeated delivery of the accepted object from
     * a different one. releasePresentation() is used when the presentation was lost rather than
     * ended by the vendor.
     */
    interface Asset {
        void show();

        void destroy();

        default Object identity() {
            return this;
        }

        default void releasePresentation() {
        }
    }

    interface Gateway {
        void load(Attempt attempt);
    }

    /**
     * One load-to-end lifecycle. Its flags are only ever set from false to true, so each guarded
     * callback emits its event at most once.
     */
    final class Attempt {
        final String adId = UUID.randomUUID().toString();

        Asset asset;
        String showId;
        String network = "";
        String responseId = "";
        long loadedAt;
        boolean loadEnded;
        boolean loadFailed;
        boolean showStarted;
        boolean shown;
        boolean vendorEnded;
        boolean showFailed;
        boolean terminal;
        boolean rewarded;
        boolean impression;
        Object acceptedIdentity;
        /**
         * Compared by reference rather than equals(), so the same receipt object reported twice is
         * forwarded once.
         */
        final Set<Object> paidReceipts = Collections.newSetFromMap(new IdentityHashMap<>());

        void loaded(Asset value) {
            loaded(value, "", "");
        }

        /**
         * The first delivery wins. A later one is destroyed unless it has the accepted identity,
         * so the kept asset is not destroyed by its own repeat. A first delivery is also destroyed
         * if this Attempt is no longer current, the flow is closed, or the gate now refuses
         * loading.
         */
        void loaded(Asset value, String adapter, String response) {
            if (loadEnded) {
                if (acceptedIdentity != value.identity()) value.destroy();
                return;
            }
            network = adapter;
            responseId = response;
            loadEnded = true;
            acceptedIdentity = value.identity();
            // For example, after invalidateConsent() discarded this Attempt, current is null, so a
            // late load result is destroyed instead of becoming READY.
            if (current != this || state == FullscreenAd.State.CLOSED || !gate.canLoad()) {
                value.destroy();
                if (current == this) {
                    current = null;
                    state = FullscreenAd.State.IDLE;
                }
                return;
            }
            asset = value;
            // Starts the age that expired() measures against MAX_AGE_MS.
            loadedAt = clock.getAsLong();
            state = FullscreenAd.State.READY;
            ui(FullscreenEvent.Kind.LOADED, null);
        }

        /**
         * Ignored after any load result. A replaced Attempt only records that it failed, which
         * later blocks paid(), and emits nothing.
         */
        void loadFailed(FullscreenEvent.Failure failure) {
            if (loadEnded) return;
            loadEnded = true;
            loadFailed = true;
            if (current == this) {
                current = null;
                state = FullscreenAd.State.IDLE;
                network = failure.network;
                responseId = failure.responseId;
                ui(FullscreenEvent.Kind.LOAD_FAILED, failure);
            }
        }

        void shown() {
            // SHOWN counts only after show() started and before the Attempt ended, and only once.
            if (!showStarted || terminal || shown) return;
            shown = true;
            ui(FullscreenEvent.Kind.SHOWN, null);
        }

        void dismissed() {
            vendorTerminal(null, false);
        }

        void showFailed(FullscreenEvent.Failure failure) {
            vendorTerminal(failure == null ? new FullscreenEvent.Failure("SHOW_FAILED", "Unknown vendor rejection") : failure, true);
        }

        /**
         * Handles the vendor's end at most once. If presentationLost() already finished the
         * Attempt, the UI event was already sent, so only the asset destroy and the transaction
         * record remain.
         */
        private void vendorTerminal(FullscreenEvent.Failure failure, boolean failed) {
            if (!showStarted || vendorEnded) return;
            vendorEnded = true;
            showFailed = failed;
            if (terminal) {
                destroy();
                transactionTerminal(failure);
                return;
            }
            finish(failure, true);
        }

        /**
         * Ends the show without destroying the asset: it only releases its presentation. A later
         * vendor dismissal or failure therefore still reaches vendorTerminal() and records the
         * transaction.
         */
        void presentationLost() {
            finish(new FullscreenEvent.Failure(
                    "PRESENTATION_LOST",
                    "Observed ad Activity ended without a vendor terminal callback"
            ), false);
        }

        /**
         * The lease is released first so another show can start. The transaction record runs
         * before the UI event, and the try/finally still sends the UI event if the record throws.
         */
        private void finish(FullscreenEvent.Failure failure, boolean vendorTerminal) {
            if (!showStarted || terminal) return;
            terminal = true;
            lease.release(showId);
            if (current == this) {
                current = null;
                state = FullscreenAd.State.IDLE;
            }
            if (vendorTerminal) {
                destroy();
            } else if (asset != null) {
                asset.releasePresentation();
            }
            FullscreenEvent.Kind kind = failure == null ? FullscreenEvent.Kind.DISMISSED : FullscreenEvent.Kind.SHOW_FAILED;
            if (!vendorTerminal) {
                ui(kind, failure);
                return;
            }
            try {
                transactionTerminal(failure);
            } finally {
                ui(kind, failure);
            }
        }

        private void transactionTerminal(FullscreenEvent.Failure failure) {
            // The kind comes from showFailed, not from the failure argument. After a lost
            // presentation followed by a vendor dismissal, this records DISMISSED.
            transactions.onTerminal(new FullscreenEvent(
                    showFailed ? FullscreenEvent.Kind.SHOW_FAILED : FullscreenEvent.Kind.DISMISSED,
                    format,
                    unit,
                    placement,
                    adId,
                    showId,
                    failure,
                    network,
                    responseId
            ), rewarded);
        }

        void impression() {
            if (!showStarted || terminal || impression) return;
            impression = true;
            ui(FullscreenEvent.Kind.IMPRESSION, null);
        }

        void clicked() {
            if (showStarted && !terminal) ui(FullscreenEvent.Kind.CLICKED, null);
        }

        void reward(String type, int amount) {
            // A reward counts only for the rewarded format, after show started, when the show has
            // not failed, and only once.
            if (format != FullscreenEvent.Format.REWARDED || !showStarted || showFailed || rewarded) return;
            rewarded = true;
            transactions.onReward(new FullscreenEvent.Reward(format, adId, showId, placement, type, amount, network, responseId));
        }

        void paid(Object identity, long micros, String currency, int precision, String network, String responseId) {
            // Paid events are accepted while loading or ready only if this Attempt is still
            // current, and at any time after show started, unless the load or the show failed.
            if (loadFailed || showFailed || (!showStarted && current != this)) return;
            if (!paidReceipts.add(identity)) return;
            transactions.onPaid(new FullscreenEvent.Paid(format, unit, placement, adId, showId, micros, currency, precision, network, responseId));
        }

        private void ui(FullscreenEvent.Kind kind, FullscreenEvent.Failure failure) {
            // close() clears the listener, so events after close are dropped.
            if (listener != null) listener.onAdEvent(new FullscreenEvent(
                    kind, format, unit, placement, adId, showId, failure, network, responseId));
        }

        /**
         * Clearing the field before calling destroy means repeated calls destroy the asset at most
         * once.
         */
        void destroy() {
            Asset value = asset;
            asset = null;
            if (value != null) value.destroy();
        }
    }

    private final FullscreenEvent.Format format;
    private final String unit;
    private final String placement;
    private final Gate gate;
    private final Gateway gateway;
    private final FullscreenLease lease;
    private final FullscreenEvent.Transactions transactions;
    private final LongSupplier clock;
    private FullscreenAd.State state = FullscreenAd.State.IDLE;
    private FullscreenEvent.Listener listener;
    private Attempt current;

    FullscreenFlow(FullscreenEvent.Format format, String unit, String placement,
                   Gate gate, Gateway gateway, FullscreenLease lease, LongSupplier clock,
                   FullscreenEvent.Listener listener, FullscreenEvent.Transactions transactions) {
        this.format = format;
        this.unit = unit;
        this.placement = placement;
        this.gate = gate;
        this.gateway = gateway;
        this.lease = lease;
        this.clock = clock;
        this.listener = listener;
        this.transactions = transactions;
    }

    FullscreenAd.State state() {
        return state;
    }

    /**
     * Order matters: a closed flow or a refused gate returns first, then an expired READY ad is
     * discarded so a fresh load can begin. LOADING, SHOWING and unexpired READY give BUSY.
     */
    FullscreenAd.Result load() {
        if (state == FullscreenAd.State.CLOSED) return FullscreenAd.Result.CLOSED;
        if (!gate.canLoad()) return FullscreenAd.Result.BLOCKED;
        if (state == FullscreenAd.State.READY && expired()) discard();
        if (state != FullscreenAd.State.IDLE) return FullscreenAd.Result.BUSY;
        current = new Attempt();
        state = FullscreenAd.State.LOADING;
        // Kept in a local because the gateway may call back synchronously and clear current. A
        // thrown exception becomes a LOAD_FAILED event, yet STARTED is still returned.
        Attempt attempt = current;
        try {
            gateway.load(attempt);
        } catch (RuntimeException exception) {
            attempt.loadFailed(exception(exception));
        }
        return FullscreenAd.Result.STARTED;
    }

    /**
     * If the lease is held by another show, the state stays READY. An exception from asset.show(),
     * LinkageError included, becomes showFailed. That runs finish(): the lease is released, the
     * state returns to IDLE and SHOW_FAILED is emitted, while STARTED is still returned.
     */
    FullscreenAd.Result show() {
        if (state == FullscreenAd.State.CLOSED) return FullscreenAd.Result.CLOSED;
        if (!gate.canShow()) return FullscreenAd.Result.BLOCKED;
        if (state != FullscreenAd.State.READY) return FullscreenAd.Result.NOT_READY;
        if (expired()) {
            discard();
            return FullscreenAd.Result.EXPIRED;
        }
        Attempt attempt = current;
        String showId = UUID.randomUUID().toString();
        if (!lease.acquire(showId)) return FullscreenAd.Result.ANOTHER_AD_SHOWING;
        attempt.showId = showId;
        attempt.showStarted = true;
        state = FullscreenAd.State.SHOWING;
        try {
            attempt.asset.show();
        } catch (RuntimeException | LinkageError exception) {
            attempt.showFailed(exception(exception));
        }
        return FullscreenAd.Result.STARTED;
    }

    /**
     * A showing ad is left alone. Only pending or ready ads are dropped.
     */
    void invalidateConsent() {
        if (state == FullscreenAd.State.LOADING || state == FullscreenAd.State.READY) discard();
    }

    /**
     * A showing Attempt is not destroyed here. Its later vendor end still destroys the asset and
     * records the transaction, but no listener remains. A loading Attempt's later asset is
     * destroyed by loaded(), because current is now null.
     */
    void close() {
        if (state == FullscreenAd.State.CLOSED) return;
        Attempt attempt = current;
        current = null;
        state = FullscreenAd.State.CLOSED;
        listener = null;
        if (attempt != null && !attempt.showStarted) attempt.destroy();
    }

    /**
     * Requires current to be non-null, which holds in READY. For example, with loadedAt 1,000 and
     * now 3,601,000, the difference is 3,600,000 ≥ MAX_AGE_MS, so the ad has expired.
     */
    private boolean expired() {
        return clock.getAsLong() - current.loadedAt >= MAX_AGE_MS;
    }

    private void discard() {
        Attempt attempt = current;
        current = null;
        state = FullscreenAd.State.IDLE;
        if (attempt != null) attempt.destroy();
    }

    /**
     * The code is the exception's simple class name. The message may be null.
     */
    static FullscreenEvent.Failure exception(Throwable exception) {
        return new FullscreenEvent.Failure(
                exception.getClass().getSimpleName(),
                exception.getMessage()
        );
    }
}
