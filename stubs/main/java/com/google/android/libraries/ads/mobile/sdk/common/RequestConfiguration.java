// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class RequestConfiguration {
    public enum TagForChildDirectedTreatment {
        TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED,
        TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE,
        TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
    }

    public enum TagForUnderAgeOfConsent {
        TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED,
        TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE,
        TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
    }

    public enum MaxAdContentRating {
        MAX_AD_CONTENT_RATING_UNSPECIFIED,
        MAX_AD_CONTENT_RATING_G,
        MAX_AD_CONTENT_RATING_PG,
        MAX_AD_CONTENT_RATING_T,
        MAX_AD_CONTENT_RATING_MA
    }

    private RequestConfiguration() { }

    /** The stand-in's ads are the same whatever the treatment tags and the content rating. */
    public static final class Builder {
        public Builder setTagForChildDirectedTreatment(TagForChildDirectedTreatment value) { return this; }

        public Builder setTagForUnderAgeOfConsent(TagForUnderAgeOfConsent value) { return this; }

        public Builder setMaxAdContentRating(MaxAdContentRating value) { return this; }

        public RequestConfiguration build() { return new RequestConfiguration(); }
    }
}
