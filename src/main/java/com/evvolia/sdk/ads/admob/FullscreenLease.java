/*
 * Lets one show id hold the lease at a time, and ignores release by any other id.
 */
package com.evvolia.sdk.ads.admob;

final class FullscreenLease {
    private String showing;

    boolean acquire(String showId) {
        if (showing != null) return false;
        showing = showId;
        return true;
    }

    void release(String showId) {
        if (showId.equals(showing)) showing = null;
    }
}
