/*
 * Chooses the banner layout that fits the space a container offers. It tries MREC, then adaptive,
 * then inline, then a fixed 320x50, and otherwise falls back to NONE with all fields zero. Layouts
 * are immutable values compared on all four fields.
 */
package com.evvolia.sdk.ads.admob;

import java.util.Objects;

final class BannerLayout {
    enum Type {NONE, BANNER, ADAPTIVE, INLINE, MREC}

    final Type type;
    final int widthDp, heightDp, orientation;

    private BannerLayout(Type type, int widthDp, int heightDp, int orientation) {
        this.type = type;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.orientation = orientation;
    }

    static BannerLayout select(BannerSize size, int availableWidthDp, int availableHeightDp,
        int adaptiveWidthDp, int adaptiveHeightDp, int orientation) {
        if (availableWidthDp < 0 || availableHeightDp < 0)
            throw new IllegalArgumentException("Available dimensions must be non-negative dp");
        // An MREC request only ever yields 300x250 or NONE; it never falls back to a smaller
        // banner.
        if (size.format == BannerEvent.Format.MREC) {
            if (availableWidthDp >= 300 && availableHeightDp >= 250)
                return new BannerLayout(Type.MREC, 300, 250, orientation);
        } else if (size.adaptiveWidthDp > 0 && adaptiveWidthDp > 0 && adaptiveHeightDp > 0
            && adaptiveWidthDp <= availableWidthDp && adaptiveHeightDp <= availableHeightDp) {
            // size.adaptiveWidthDp only switches the adaptive path on; the passed adaptiveWidthDp
            // and adaptiveHeightDp set the size. Example: available 360x100 with adaptive 360x56
            // gives ADAPTIVE 360x56.
            return new BannerLayout(Type.ADAPTIVE, adaptiveWidthDp, adaptiveHeightDp, orientation);
        } else if (size.adaptiveWidthDp > 0 && adaptiveWidthDp > 0
            && adaptiveWidthDp <= availableWidthDp && adaptiveHeightDp > availableHeightDp
            && availableHeightDp >= 32) {
            // The adaptive width fits but its height does not; use the available height.
            return new BannerLayout(Type.INLINE, adaptiveWidthDp, availableHeightDp, orientation);
        } else if (availableWidthDp >= 320 && availableHeightDp >= 50) {
            // Reached when adaptive is off or too wide. Example: adaptive 400 wide in 360x60 fails
            // both adaptive checks and gives 320x50.
            return new BannerLayout(Type.BANNER, 320, 50, orientation);
        }
        // NONE also zeroes the orientation, so any two NONE layouts compare equal.
        return new BannerLayout(Type.NONE, 0, 0, 0);
    }

    boolean hasSpace() { return type != Type.NONE; }

    @Override public boolean equals(Object other) {
        if (!(other instanceof BannerLayout)) return false;
        BannerLayout b = (BannerLayout) other;
        return type == b.type && widthDp == b.widthDp && heightDp == b.heightDp
            && orientation == b.orientation;
    }

    @Override public int hashCode() { return Objects.hash(type, widthDp, heightDp, orientation); }
}
