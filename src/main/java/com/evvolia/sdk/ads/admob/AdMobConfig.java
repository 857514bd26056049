package com.evvolia.sdk.ads.admob;

import java.util.Objects;

/**
 * AdMob application and user-treatment settings.
 *
 * <p>Instances are immutable.
 */
public final class AdMobConfig {
    /** Tri-state value for a GMA user-treatment flag. */
    public enum Tag {
        UNSPECIFIED,
        FALSE,
        TRUE
    }

    /** Maximum content rating desired for ads shown to the player. */
    public enum ContentRating {
        UNSPECIFIED,
        G,
        PG,
        T,
        MA
    }

    public final String appId;
    public final Tag childDirected;
    public final Tag underAgeOfConsent;
    public final ContentRating maxContentRating;

    /**
     * Creates the AdMob configuration required before the first lifecycle session is attached.
     *
     * @param appId the nonblank AdMob App ID
     * @param childDirected the user's age classification
     * @param underAgeOfConsent the user's under-age-of-consent classification
     * @param maxContentRating the desired maximum content rating
     * @throws NullPointerException if {@code appId} or any user-treatment value is {@code null}
     * @throws IllegalArgumentException if {@code appId} is empty after trimming whitespace
     */
    public AdMobConfig(
            String appId,
            Tag childDirected,
            Tag underAgeOfConsent,
            ContentRating maxContentRating
    ) {
        // The ID is stored trimmed, so " abc " and "abc" give equal configs. Null fails before
        // trimming.
        this.appId = Objects.requireNonNull(appId).trim();
        if (this.appId.isEmpty()) throw new IllegalArgumentException("AdMob app ID is required");
        this.childDirected = Objects.requireNonNull(childDirected);
        this.underAgeOfConsent = Objects.requireNonNull(underAgeOfConsent);
        this.maxContentRating = Objects.requireNonNull(maxContentRating);
    }

    @Override
    public boolean equals(Object value) {
        // Value equality over all four fields, matching hashCode, so two configs built from the
        // same inputs compare and hash alike.
        if (!(value instanceof AdMobConfig config)) return false;
        return appId.equals(config.appId)
                && childDirected == config.childDirected
                && underAgeOfConsent == config.underAgeOfConsent
                && maxContentRating == config.maxContentRating;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, childDirected, underAgeOfConsent, maxContentRating);
    }
}
