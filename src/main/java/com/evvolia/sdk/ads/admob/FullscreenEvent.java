/*
 * Public value types for reporting on fullscreen ads: lifecycle events with a Kind and an optional
 * Failure, revenue in Paid, and rewards in Reward. Listener receives events, while Transactions
 * receives paid and reward records plus an optional terminal notice. All fields are final and set
 * only by constructors.
 */
package com.evvolia.sdk.ads.admob;

public final class FullscreenEvent {
    public enum Kind {LOADED, LOAD_FAILED, SHOWN, SHOW_FAILED, DISMISSED, IMPRESSION, CLICKED}
    public enum Format {INTERSTITIAL, REWARDED}

    public static final class Failure {
        public final String code;
        public final String message;
        public final String network;
        public final String responseId;
        /**
         * The short form leaves network and response id empty. Both forms turn a null network or
         * response id into an empty string but keep code and message as given.
         */
        public Failure(String code, String message) { this(code, message, "", ""); }
        public Failure(String code, String message, String network, String responseId) {
            this.code = code; this.message = message;
            this.network = network == null ? "" : network;
            this.responseId = responseId == null ? "" : responseId;
        }
    }

    public final Kind kind;
    public final Format format;
    public final String adUnitId;
    public final String placement;
    public final String adId;
    public final String showId;
    public final Failure failure;
    public final String network;
    public final String responseId;

    /**
     * Defaults network and responseId to empty strings; the long form stores them as given.
     */
    FullscreenEvent(
        Kind kind, Format format, String adUnitId, String placement,
        String adId, String showId, Failure failure) {
        this(kind, format, adUnitId, placement, adId, showId, failure, "", "");
    }
    FullscreenEvent(Kind kind, Format format, String adUnitId, String placement,
        String adId, String showId, Failure failure, String network, String responseId) {
        this.kind = kind; this.format = format; this.adUnitId = adUnitId;
        this.placement = placement; this.adId = adId; this.showId = showId; this.failure = failure;
        this.network = network; this.responseId = responseId;
    }

    /**
     * Implemented by callers; FullscreenAd forwards events to it only while its manager has a
     * current Activity.
     */
    public interface Listener { void onAdEvent(FullscreenEvent event); }

    /**
     * Revenue record for one paid callback, tied to its ad and show ids and to the response that
     * earned it.
     */
    public static final class Paid {
        public final Format format;
        public final String adUnitId;
        public final String placement;
        public final String adId;
        public final String showId;
        /**
         * Amount in millionths of the currency unit, so 1500000 means 1.5.
         */
        public final long valueMicros;
        public final String currency;
        public final int precision;
        public final String network;
        public final String responseId;

        Paid(
            Format format, String adUnitId, String placement, String adId, String showId,
            long valueMicros, String currency, int precision,
            String network, String responseId) {
            this.format = format; this.adUnitId = adUnitId;
            this.placement = placement; this.adId = adId; this.showId = showId;
            this.valueMicros = valueMicros; this.currency = currency; this.precision = precision;
            this.network = network; this.responseId = responseId;
        }
    }

    public static final class Reward {
        public final Format format;
        public final String adId;
        public final String showId;
        public final String placement;
        public final String type;
        public final int amount;
        public final String network;
        public final String responseId;
        /**
         * The six-argument form leaves network and responseId empty.
         */
        Reward(Format format, String adId, String showId,
            String placement, String type, int amount) {
            this(format, adId, showId, placement, type, amount, "", "");
        }
        Reward(Format format, String adId, String showId,
            String placement, String type, int amount, String network, String responseId) {
            this.format = format; this.adId = adId; this.showId = showId;
            this.placement = placement; this.type = type; this.amount = amount;
            this.network = network; this.responseId = responseId;
        }
    }

    public interface Transactions {
        void onPaid(Paid event);
        void onReward(Reward event);

        /**
         * The default does nothing, so an implementer needs only onPaid and onReward.
         */
        default void onTerminal(FullscreenEvent terminal, boolean rewardedCompletion) {}
    }
}
