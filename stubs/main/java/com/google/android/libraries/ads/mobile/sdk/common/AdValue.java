// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class AdValue {
    private final long valueMicros;
    private final String currencyCode;
    private final PrecisionType precisionType;

    public AdValue(long valueMicros, String currencyCode, PrecisionType precisionType) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
    }

    public long getValueMicros() { return valueMicros; }
    public String getCurrencyCode() { return currencyCode; }
    public PrecisionType getPrecisionType() { return precisionType; }
}
