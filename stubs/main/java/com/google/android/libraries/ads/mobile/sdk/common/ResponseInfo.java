// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class ResponseInfo {
    private final String adapterClassName;
    private final String responseId;

    public ResponseInfo(String adapterClassName, String responseId) {
        this.adapterClassName = adapterClassName;
        this.responseId = responseId;
    }

    public String getAdapterClassName() { return adapterClassName; }
    public String getResponseId() { return responseId; }
}
