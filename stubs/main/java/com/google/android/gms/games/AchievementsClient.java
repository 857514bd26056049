// Stand-in for Play Games Services v2's AchievementsClient (a sign-in service, not served here).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Unlocks and steps are kept per achievement id for the player; the immediate forms fail offline. */
public class AchievementsClient {
    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private final PlayGames.Player mPlayer;
    private final Context mContext;

    AchievementsClient(PlayGames.Player player, Context context) {
        mPlayer = player;
        mContext = context;
    }

    private boolean offline() {
        NetworkInfo network = mContext.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    public Task<Void> unlockImmediate(String id) {
        if (offline()) return Tasks.forException(new IllegalStateException("network error: unlock failed"));
        mPlayer.unlocked.add(id);
        return Tasks.forResult(null);
    }

    /** Steps only ever rise; the result tells whether this call raised them. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (offline()) return Tasks.forException(new IllegalStateException("network error: set steps failed"));
        Integer old = mPlayer.steps.get(id);
        boolean raised = old == null || numSteps > old;
        if (raised) mPlayer.steps.put(id, numSteps);
        return Tasks.forResult(raised);
    }
}
