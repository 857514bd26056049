package com.evvolia.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;

/**
 * Play Games Services v2 sign-in, achievements and leaderboards. v2 has no sign-out: signOut only
 * forgets the outcome of the last check or sign-in, which isSignedIn reports.
 */
public class MxPlayGamesV2 {
	private static final String TAG = "MxPlayGamesV2";
	private static volatile boolean _signedIn = false;

	public interface AuthCallback {
		void onResult(boolean success);
	}

	public interface ServerAccessCallback {
		/** The server auth code, or null and the error. */
		void onResult(String code, Exception error);
	}

	/** Asks, without UI, whether the player is already authenticated. */
	public static void checkAuth(Activity activity, final AuthCallback callback) {
		PlayGames.getGamesSignInClient(activity).isAuthenticated()
				.addOnCompleteListener(activity, task -> report(task, callback));
	}

	public static void signIn(Activity activity, final AuthCallback callback) {
		PlayGames.getGamesSignInClient(activity).signIn()
				.addOnCompleteListener(activity, task -> report(task, callback));
	}

	// Remembered before the callback runs, so isSignedIn already holds inside it.
	private static void report(Task<AuthenticationResult> task, AuthCallback callback) {
		_signedIn = task.isSuccessful() && task.getResult().isAuthenticated();
		Log.d(TAG, "signed in : " + _signedIn
				+ (task.isSuccessful() ? "" : ", " + task.getException()));
		if( callback != null ) callback.onResult(_signedIn);
	}

	public static void signOut() {
		_signedIn = false;
	}

	public static boolean isSignedIn() {
		return _signedIn;
	}

	public static AchievementsClient achievements(Activity activity) {
		return PlayGames.getAchievementsClient(activity);
	}

	public static LeaderboardsClient leaderboards(Activity activity) {
		return PlayGames.getLeaderboardsClient(activity);
	}

	/** Asks for a server auth code for the web client id serverClientId. */
	public static void requestServerAccess(Activity activity, String serverClientId,
			final ServerAccessCallback callback) {
		PlayGames.getGamesSignInClient(activity).requestServerSideAccess(serverClientId, false)
				.addOnCompleteListener(activity, task -> callback.onResult(
						task.isSuccessful() ? task.getResult() : null, task.getException()));
	}
}
