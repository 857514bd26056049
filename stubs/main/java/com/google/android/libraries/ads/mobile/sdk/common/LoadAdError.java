// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class LoadAdError {
    public enum ErrorCode { INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL }

    private final ErrorCode code;
    private final String message;
    private final ResponseInfo responseInfo;

    public LoadAdError(ErrorCode code, String message, ResponseInfo responseInfo) {
        this.code = code;
        this.message = message;
        this.responseInfo = responseInfo;
    }

    public ErrorCode getCode() { return code; }
    public String getMessage() { return message; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
}
