// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class FullScreenContentError {
    public enum ErrorCode { INTERNAL_ERROR, AD_REUSED, NOT_READY }

    private final ErrorCode code;
    private final String message;

    public FullScreenContentError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() { return code; }
    public String getMessage() { return message; }
}
