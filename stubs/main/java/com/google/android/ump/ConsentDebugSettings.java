// Stand-in for UMP (the User Messaging Platform), a consent service for ads not served here.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public final class ConsentDebugSettings {
    public enum DebugGeography { DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA }

    final DebugGeography geography;
    private final boolean testDevice;

    private ConsentDebugSettings(DebugGeography geography, boolean testDevice) {
        this.geography = geography;
        this.testDevice = testDevice;
    }

    /** True when one of the given hashed ids is this device's. */
    public boolean isTestDevice() { return testDevice; }

    public static final class Builder {
        private final Context context;
        private final Set<String> hashedIds = new HashSet<>();
        private DebugGeography geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) { this.context = context.getApplicationContext(); }

        public Builder addTestDeviceHashedId(String hashedId) {
            hashedIds.add(hashedId);
            return this;
        }

        public Builder setDebugGeography(DebugGeography value) {
            geography = value;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(geography, hashedIds.contains(deviceHashedId(context)));
        }
    }

    /** This device's id as a test device: the MD5 of its ANDROID_ID in uppercase hex. */
    static String deviceHashedId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((id == null ? "" : id).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
