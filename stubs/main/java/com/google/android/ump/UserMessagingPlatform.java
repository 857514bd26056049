// Stand-in for UMP (the User Messaging Platform), a consent service for ads not served here.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class UserMessagingPlatform {
    /** One ConsentInformation per Application. */
    private static final Map<Context, ConsentInformation> information = new WeakHashMap<>();

    private UserMessagingPlatform() { }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        return information.computeIfAbsent(context.getApplicationContext(), app -> new ConsentInformation());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentInformation.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).consentRequired()) showForm(activity, listener);
        else listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentInformation.OnConsentFormDismissedListener listener) {
        showForm(activity, listener);
    }

    /** A plain form: its one button records consent and closes it. */
    private static void showForm(Activity activity, ConsentInformation.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        // Unlike UMP's form, which is loaded from the network and offers other choices, this
        // dialog can only record consent.
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app and its ad partners ask your consent to use your data for ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    info.consent();
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
