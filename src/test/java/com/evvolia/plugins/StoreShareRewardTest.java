/*
 * Drives the launched activity with game messages and checks what it starts: store pages, web
 * pages, the share chooser, and coupon rewards answered by a local CouponServer. Started intents
 * are read from Robolectric's queue, which launch drains first. Reward replies arrive
 * asynchronously and are awaited in NativeGame.received. The default locale and the coupon server
 * are changed by some tests and put back after each.
 */
package com.evvolia.plugins;

import static com.evvolia.vslasher.Phone.id;
import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvolia.utils.JNIManager;
import com.evvolia.vslasher.Phone;
import com.evvolia.vslasher.R;
import com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE;

import couponserver.CouponServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mygame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreShareRewardTest {
    /**
     * Saved so restore can put back the locale that pages() sets.
     */
    private final Locale locale = Locale.getDefault();
    private CouponServer server;

    @Before
    public void clear() {
        NativeGame.received.clear();
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        if (server != null) server.stop();
    }

    /** Launched, with whatever the launch itself started already taken. */
    private static Activity launch() {
        Activity activity = Phone.launch().get();
        // Drains the queue so later getNextStartedActivity calls see only what a message started.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return activity;
    }

    private static Intent started(Activity activity, HANDLE_MESSAGE message) {
        JNIManager.sendMsg(id(message));
        Phone.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreOtherGameStartsItsStorePage() {
        Activity activity = launch();
        JNIManager.sendMsg(id(MORE_OTHER_GAME), "com.evvolia.other");
        Phone.idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The package name sent with the message becomes the id of a market details URI.
        assertEquals("market://details?id=com.evvolia.other", page.getDataString());
    }

    @Test
    public void moreCompanyStartsThePublisherPageOnlyWhenSomethingOpensIt() throws Exception {
        Activity activity = launch();
        // Robolectric's package manager has no handler for market URIs yet, so the page resolves
        // to nothing and no activity starts.
        assertNull(started(activity, MORE_COMPANY));

        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because Intent.resolveActivity matches only default
        // activities.
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
        Intent page = started(activity, MORE_COMPANY);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the scheme and path are checked, not the publisher id.
        assertTrue(page.getDataString(), page.getDataString().startsWith("market://dev?id="));
    }

    private static List<String> pages(Locale locale) {
        // Set before launch so the activity sees it; restore resets it after the test.
        Locale.setDefault(locale);
        Activity activity = launch();
        List<String> pages = new ArrayList<>();
        for (HANDLE_MESSAGE message : new HANDLE_MESSAGE[] {SHOW_YOUTUBE, ZENDESK, SHOW_FACEBOOK}) {
            Intent page = started(activity, message);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            pages.add(page.getDataString());
        }
        return pages;
    }

    @Test
    public void youtubeZendeskAndFacebookPagesOpenFacebookInTheDevicesLanguage() {
        String youtube = "https://youtube.example/@vslasher";
        String zendesk = "https://support.example/lang/game/?game_idx=100";
        assertEquals(Arrays.asList(youtube, zendesk, "https://facebook.example/vslasher.kr"),
                pages(Locale.KOREA));
        assertEquals(Arrays.asList(youtube, zendesk, "https://facebook.example/vslasher"),
                pages(Locale.US));
    }

    @Test
    public void shareOffersTheAppNameAndItsPlayLink() {
        Activity activity = launch();
        Intent chooser = started(activity, SHARE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name))
                && text.contains("https://play.google.com/store/apps/details?id=com.evvolia.vslasher"));
    }

    /** Launches with the coupon server serving the table: coupon, answer, coupon, answer... */
    private void couponGame(String... table) throws Exception {
        Map<String, String> answers = new HashMap<>();
        // Even positions are coupons and odd ones their answers; an odd-length table would index
        // past its end.
        for (int i = 0; i < table.length; i += 2) answers.put(table[i], table[i + 1]);
        server = new CouponServer(0, answers);
        // Reward reads this static URL on each request, so it must be set before any REWARD
        // message.
        Reward.serverUrl = server.url();
        launch();
    }

    private static void reward(String coupon, String received) {
        NativeGame.received.clear();
        JNIManager.sendMsg(id(REWARD), coupon);
        // Waits because Reward answers on its own thread, not on the main looper.
        Phone.awaitReceived("recvMsgChar(" + id(REWARD) + ", " + received + ")");
    }

    @Test
    public void rewardPaysACouponOnce() throws Exception {
        couponGame("GOLD50", "50");
        reward("GOLD50", "50");
        // A second use of the same coupon and an unknown coupon both come back as -1.
        reward("GOLD50", "-1");
        reward("NOSUCH", "-1");
    }

    @Test
    public void rewardWithTheServerDownGivesNothing() throws Exception {
        couponGame("GOLD50", "50");
        server.stop();
        server = null;
        // With the server gone the request fails, and the failure is reported as -1 like a
        // worthless coupon.
        reward("GOLD50", "-1");
    }

    @Test
    public void rewardTakesOnlyAPositiveNumberFromTheServer() throws Exception {
        couponGame("LINE", "50\n", "WORD", "lots", "EMPTY", "", "HUGE", "99999999999", "NEG", "-5");
        // The trailing newline of 50\n is trimmed away before parsing.
        reward("LINE", "50");
        // lots and the empty answer don't parse, 99999999999 overflows an int, and -5 is not
        // positive, so each gives -1.
        for (String coupon : new String[] {"WORD", "EMPTY", "HUGE", "NEG"}) reward(coupon, "-1");
    }

    @Test
    public void rewardSendsTheCouponAsTyped() throws Exception {
        couponGame("A&B C=D", "50", "A", "7");
        // The coupon is URL-encoded whole, so the server sees A&B C=D; an unencoded & would cut it
        // to A, which the table answers with 7.
        reward("A&B C=D", "50");
    }
}
