package com.evvolia.util;

import android.app.Activity;

import com.evvolia.utils.JNIManager;

/**
 * GDPR consent at launch. UMP expects consent to be asked at every launch; the consent flow itself
 * is the ads wrapper's (ConsentManager), so the request is handed on to it and is sent once the
 * wrapper exists.
 */
public class GdprManager {
	public void init(Activity activity) {
		JNIManager.ump_consentRequest();
	}
}
