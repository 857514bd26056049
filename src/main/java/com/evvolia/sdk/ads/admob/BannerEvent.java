package com.evvolia.sdk.ads.admob;

/**
 * Inspectable banner or medium-rectangle lifecycle facts.
 *
 * <p>Every event carries the format, ad unit, game placement, and the creative's random ID when one applies.
 */
public final class BannerEvent {
    /** Banner and medium-rectangle creative shapes supported by this SDK. */
    public enum Format { BANNER, MREC }

    /** Kinds of banner slot events. */
    public enum Kind {
        /** A creative was accepted by its slot. */
        LOADED,
        /** The current load attempt failed. */
        LOAD_FAILED,
        /** The current creative reported its impression. */
        IMPRESSION,
        /** The current creative was clicked. */
        CLICKED,
        /** The current creative did not render and is reloaded once. */
        RENDER_RETRY
    }

    /** Receives slot events. */
    public interface Listener {
        /** Called only while the reporting load attempt is still current. */
        void onAdEvent(BannerEvent event);
    }

    /** Receives paid values emitted for accepted creatives. */
    public interface Revenue {
        /**
         * Called once per distinct paid identity on a creative, and only after that creative was
         * accepted.
         */
        void onPaid(Paid paid);
    }

    /** One paid value reported for a creative. */
    public static final class Paid {
        public final Format format;
        public final String adUnitId;
        public final String placement;
        public final String adId;
        /**
         * Micro-units of the currency: 1500000 means 1.5 units.
         */
        public final long valueMicros;
        public final String currency;
        public final int precision;
        public final String network;
        public final String responseId;

        Paid(
                Format format,
                String adUnitId,
                String placement,
                String adId,
                long valueMicros,
                String currency,
                int precision,
                String network,
                String responseId
        ) {
            this.format = format;
            this.adUnitId = adUnitId;
            this.placement = placement;
            this.adId = adId;
            this.valueMicros = valueMicros;
            this.currency = currency;
            this.precision = precision;
            this.network = network;
            this.responseId = responseId;
        }
    }

    public final Kind kind;
    public final Format format;
    public final String adUnitId;
    public final String placement;
    /**
     * The creative's random ID. It is null for LOAD_FAILED, and for RENDER_RETRY it is the ID of
     * the creative being replaced.
     */
    public final String adId;
    /** Present only for {@link Kind#LOAD_FAILED}. */
    public final FullscreenEvent.Failure failure;
    /** Network reported for the creative, or empty when none is supplied. */
    public final String network;
    /** Response ID for the creative, or empty when none is supplied. */
    public final String responseId;

    BannerEvent(
            Kind kind,
            Format format,
            String adUnitId,
            String placement,
            String adId,
            FullscreenEvent.Failure failure
    ) {
        // Events without creative metadata get empty strings, never null, for network and
        // responseId.
        this(kind, format, adUnitId, placement, adId, failure, "", "");
    }

    BannerEvent(
            Kind kind,
            Format format,
            String adUnitId,
            String placement,
            String adId,
            FullscreenEvent.Failure failure,
            String network,
            String responseId
    ) {
        this.kind = kind;
        this.format = format;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.adId = adId;
        this.failure = failure;
        this.network = network;
        this.responseId = responseId;
    }
}
