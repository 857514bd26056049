package com.evvolia.plugins;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class Reward {
    private static final String TAG = "Reward";

    /**
     * The coupon server: GET serverUrl?game=<id>&coupon=<code> answers the amount as text, "0"
     * when the coupon is unknown or already used in that game. A placeholder; set it at start.
     */
    public static volatile String serverUrl = "https://coupon.example/coupon";

    /**
     * Asks on a new thread and calls rewarded() there with the amount, or "0" when the coupon is
     * worth nothing, the server can't be reached or answers anything but a positive int.
     */
    public static void checkReward(final String gameId, final String coupon, final RewardCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.rewarded(ask(gameId, coupon));
            }
        }, TAG).start();
    }

    private static String ask(String gameId, String coupon){
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serverUrl + "?game=" + URLEncoder.encode(gameId, "UTF-8")
                    + "&coupon=" + URLEncoder.encode(coupon, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            String answer = in.hasNext() ? in.next().trim() : "";
            in.close();
            int amount = Integer.parseInt(answer);
            return amount > 0 ? String.valueOf(amount) : "0";
        } catch (Exception e) {
            Log.w(TAG, "checkReward: " + e);
            return "0";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
