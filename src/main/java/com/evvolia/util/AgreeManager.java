package com.evvolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvolia.vslasher.VslasherActivity;

/**
 * Asks once for the player's agreement to the terms of service and the privacy policy. The
 * agreement is kept in the "gameInfo" preferences; every launch before it asks again.
 */
public class AgreeManager {
	private static final String KEY_AGREED = "agree_terms_privacy";

	public void init(Activity activity) {
		if( VslasherActivity.getSharedPreferencesBoolean(KEY_AGREED, false) ) return;

		new AlertDialog.Builder(activity)
				.setTitle("Terms of Service and Privacy Policy")
				.setMessage("Please agree to the Terms of Service and the Privacy Policy to play.")
				.setCancelable(false)
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VslasherActivity.putSharedPreferencesBoolean(KEY_AGREED, true);
						dialog.dismiss();
					}
				})
				.show();
	}
}
