package com.evvolia.sdk.consent;

public final class R {
    private R() { }
}
