// Stand-in for Play Games Services v2's LeaderboardsClient (a sign-in service, not served here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Submitted scores are kept per leaderboard id for the player. */
public class LeaderboardsClient {
    static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    private final PlayGames.Player mPlayer;

    LeaderboardsClient(PlayGames.Player player) {
        mPlayer = player;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARD_SCORES).putExtra("leaderboard_id", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        mPlayer.scores(leaderboardId).add(score);
    }

    /** Test hook (not Play Games' API): the scores this player submitted to the leaderboard, in order. */
    public List<Long> getSubmittedScores(String leaderboardId) {
        return new ArrayList<>(mPlayer.scores(leaderboardId));
    }
}
