/*
 * Drives the app's start-up under Robolectric, then plays the game's side of the JNI bridge. Each
 * message goes out by its HANDLE_MESSAGE ordinal, and the test waits until NativeGame.received
 * holds the call text the game should get back.
 */
package com.evvolia.vslasher;

import static com.evvolia.vslasher.Phone.id;

import com.evvolia.plugins.Reward;
import com.evvolia.utils.JNIManager;
import com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE;

import couponserver.CouponServer;

import java.util.Map;

import mygame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): VslasherActivity as the phone starts it, then the native game's part for a
 * moment, a few messages through JNIManager.sendMsg as the game sends them. NativeGame prints each
 * call the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // NativeGame.received is static and outlives a test, so it is cleared first; otherwise a
        // call left by an earlier test could satisfy the waits below.
        NativeGame.received.clear();
        Phone.launch();
        Phone.await(VslasherActivity::ump_getConsentProcessEnd);
        System.out.println("consent process ended; consent on: " + VslasherActivity.ump_getConsentOn());

        JNIManager.sendMsg(id(HANDLE_MESSAGE.SET_MULTITOUCH), 1);
        JNIManager.sendMsg(id(HANDLE_MESSAGE.SIGN_IN), 0);
        Phone.awaitReceived("recvMsg(" + id(HANDLE_MESSAGE.SIGN_IN) + ")");
        JNIManager.sendMsg(id(HANDLE_MESSAGE.UNLOCK_ACHIV), "achievement_first_blood");
        JNIManager.sendMsg(id(HANDLE_MESSAGE.BUY_PACKAGE), 2);
        Phone.awaitReceived("recvMsg(" + id(HANDLE_MESSAGE.ADMOB_REWARD_READY) + ")");
        JNIManager.sendMsg(id(HANDLE_MESSAGE.TAKE_ITEM), id(HANDLE_MESSAGE.TAKE_ITEM_TYPE_2));
        Phone.awaitReceived("recvMsgInt(" + id(HANDLE_MESSAGE.TAKE_ITEM) + ", "
                + id(HANDLE_MESSAGE.TAKE_ITEM_TYPE_2) + ")");
        CouponServer coupons = new CouponServer(0, Map.of("GOLD50", "50"));
        // Reward.serverUrl is static, so it must point at this server before REWARD is sent. The
        // server knows only GOLD50, worth 50, which is why the game should receive recvMsgChar
        // with 50.
        Reward.serverUrl = coupons.url();
        JNIManager.sendMsg(id(HANDLE_MESSAGE.REWARD), "GOLD50");
        Phone.awaitReceived("recvMsgChar(" + id(HANDLE_MESSAGE.REWARD) + ", 50)");
        coupons.stop();
        System.out.println("the game received " + NativeGame.received.size() + " calls");
    }
}
