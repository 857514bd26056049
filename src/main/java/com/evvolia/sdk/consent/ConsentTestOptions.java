/*
 * Validates UMP test settings: the device hash must be exactly 32 hexadecimal characters and is
 * stored upper-cased, so lowercase digits are normalised. requireDebuggable lets ConsentManager
 * reject any test options in an app built without the debuggable flag.
 */
package com.evvolia.sdk.consent;

import java.util.Locale;

/**
 * Debug-only UMP test configuration.
 */
public final class ConsentTestOptions {
    public final String deviceHashedId;
    public final boolean resetBeforeRequest;

    public ConsentTestOptions(final String deviceHashedId, final boolean resetBeforeRequest) {
        if (deviceHashedId == null || !deviceHashedId.matches("[a-fA-F0-9]{32}")) {
            throw new IllegalArgumentException(
                    "Use the 32-character test device hash from UMP logcat");
        }
        this.deviceHashedId = deviceHashedId.toUpperCase(Locale.ROOT);
        this.resetBeforeRequest = resetBeforeRequest;
    }

    static void requireDebuggable(final boolean debuggable) {
        if (!debuggable) {
            throw new IllegalArgumentException(
                    "UMP test options require a debuggable host app");
        }
    }
}
