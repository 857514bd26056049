// Stand-in for Play Games Services v2's PlayGames (play-services-games-v2): a sign-in service, not served here.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The device's one player, kept in memory per Application, and the clients that act for it. */
public final class PlayGames {
    private static final Map<Context, Player> sPlayers = new WeakHashMap<>();

    private PlayGames() { }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(player(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(player(activity), activity.getApplicationContext());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(player(activity));
    }

    private static synchronized Player player(Activity activity) {
        Context app = activity.getApplicationContext();
        Player player = sPlayers.get(app);
        if (player == null) {
            String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The id here is "g" plus the hex hashCode of ANDROID_ID, or of Build.MODEL if that is
            // null, and all state stays in memory. Play Games assigns ids and keeps progress on
            // its servers.
            player = new Player("g" + Integer.toHexString((device != null ? device : Build.MODEL).hashCode()));
            sPlayers.put(app, player);
        }
        return player;
    }

    static final class Player {
        final String id;
        boolean authenticated;
        final Set<String> unlocked = new HashSet<>();
        final Map<String, Integer> steps = new HashMap<>();
        final Map<String, List<Long>> scores = new HashMap<>();

        Player(String id) {
            this.id = id;
        }

        List<Long> scores(String leaderboardId) {
            return scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>());
        }
    }
}
