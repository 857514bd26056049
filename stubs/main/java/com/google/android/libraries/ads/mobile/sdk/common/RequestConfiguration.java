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

    final TagForChildDirectedTreatment childDirected;
    final TagForUnderAgeOfConsent underAgeOfConsent;
    final MaxAdContentRating maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        childDirected = builder.childDirected;
        underAgeOfConsent = builder.underAgeOfConsent;
        maxAdContentRating = builder.maxAdContentRating;
    }

    public static final class Builder {
        private TagForChildDirectedTreatment childDirected =
                TagForChildDirectedTreatment.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private TagForUnderAgeOfConsent underAgeOfConsent =
                TagForUnderAgeOfConsent.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        private MaxAdContentRating maxAdContentRating = MaxAdContentRating.MAX_AD_CONTENT_RATING_UNSPECIFIED;

        public Builder setTagForChildDirectedTreatment(TagForChildDirectedTreatment value) {
            childDirected = value;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(TagForUnderAgeOfConsent value) {
            underAgeOfConsent = value;
            return this;
        }

        public Builder setMaxAdContentRating(MaxAdContentRating value) {
            maxAdContentRating = value;
            return this;
        }

        public RequestConfiguration build() { return new RequestConfiguration(this); }
    }
}
