// Stand-in for UMP (the User Messaging Platform), a consent service for ads not served here.
package com.google.android.ump;

import android.app.Activity;

/**
 * One app's consent. The stand-in device has no location of its own: it is outside the EEA unless
 * a request with debug settings for this device placed it, and stays so until reset().
 */
public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private boolean updated;
    private boolean eea;
    private boolean consented;

    ConsentInformation() { }

    public synchronized void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        ConsentDebugSettings debug = parameters.debugSettings;
        if (debug != null && debug.isTestDevice()
                && debug.geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) eea = true;
        updated = true;
        success.onConsentInfoUpdateSuccess();
    }

    public synchronized boolean canRequestAds() { return updated && (!eea || consented); }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public synchronized void reset() {
        updated = false;
        eea = false;
        consented = false;
    }

    synchronized boolean consentRequired() { return updated && eea && !consented; }

    synchronized void consent() { consented = true; }
}
