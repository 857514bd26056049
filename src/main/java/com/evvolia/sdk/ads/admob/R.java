package com.evvolia.sdk.ads.admob;

public final class R {
    private R() {}
}
