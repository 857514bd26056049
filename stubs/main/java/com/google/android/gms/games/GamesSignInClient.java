// Stand-in for Play Games Services v2's GamesSignInClient (a sign-in service, not served here).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The player is not authenticated until signIn, which succeeds and lasts for the Application. */
public class GamesSignInClient {
    private final PlayGames.Player mPlayer;

    GamesSignInClient(PlayGames.Player player) {
        mPlayer = player;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(mPlayer.authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        mPlayer.authenticated = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    /** The code names the player, "serverauth:<client id>:<player id>"; it needs a signed-in player. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!mPlayer.authenticated) return Tasks.forException(new IllegalStateException("SIGN_IN_REQUIRED"));
        return Tasks.forResult("serverauth:" + serverClientId + ":" + mPlayer.id);
    }
}
