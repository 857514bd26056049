/*
 * Describes the requested banner size. banner() and mrec() carry an adaptive width of 0, while
 * adaptive() is a BANNER with a positive width, which BannerLayout.select uses as the switch for
 * trying adaptive and inline layouts.
 */
package com.evvolia.sdk.ads.admob;

public final class BannerSize {
    public final BannerEvent.Format format;
    public final int adaptiveWidthDp;

    private BannerSize(BannerEvent.Format format, int adaptiveWidthDp) {
        this.format = format;
        this.adaptiveWidthDp = adaptiveWidthDp;
    }

    public static BannerSize banner() { return new BannerSize(BannerEvent.Format.BANNER, 0); }
    public static BannerSize mrec() { return new BannerSize(BannerEvent.Format.MREC, 0); }

    /** The width is the measured available width in dp and must be positive. */
    public static BannerSize adaptive(int availableWidthDp) {
        if (availableWidthDp <= 0)
            throw new IllegalArgumentException("Measure a positive available width in dp first");
        return new BannerSize(BannerEvent.Format.BANNER, availableWidthDp);
    }
}
