/*
 * Drives the activity's Admob through the JNI message path and checks fullscreen ad states and the
 * messages the native game receives. Consent comes from both the default launch and an EEA case
 * with test options. A second part builds an AdMobManager by hand to load an adaptive banner and a
 * medium rectangle into real containers, and a last part checks what activity destroy releases.
 * NativeGame.received records each call to the game as text, and it is cleared before every test.
 */
package com.evvolia.utils;

import static com.evvolia.vslasher.Phone.id;
import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.ADMOB_REWARD_READY;
import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.SHOW_FRONT;
import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.TAKE_ITEM;
import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.TAKE_ITEM_TYPE_2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvolia.sdk.ads.admob.AdMobConfig;
import com.evvolia.sdk.ads.admob.AdMobManager;
import com.evvolia.sdk.ads.admob.BannerSize;
import com.evvolia.sdk.ads.admob.BannerSlot;
import com.evvolia.sdk.ads.admob.FullscreenAd;
import com.evvolia.sdk.consent.ConsentManager;
import com.evvolia.sdk.consent.ConsentTestOptions;
import com.evvolia.vslasher.Phone;
import com.evvolia.vslasher.VslasherActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mygame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    /**
     * The text NativeGame records when the game is told a rewarded ad is ready.
     */
    static final String READY = "recvMsg(" + id(ADMOB_REWARD_READY) + ")";
    /**
     * The text for the game receiving the TAKE_ITEM id with an int argument of 9.
     */
    static final String ITEM_9 = "recvMsgInt(" + id(TAKE_ITEM) + ", 9)";

    @Before
    public void clear() {
        NativeGame.received.clear();
    }

    /**
     * Reads a private FullscreenAd field of the activity's Admob by name. A reflection failure
     * becomes an AssertionError, so callers need no checked exception.
     */
    static FullscreenAd slot(String name) {
        try {
            Field field = Admob.class.getDeclaredField(name);
            field.setAccessible(true);
            return (FullscreenAd) field.get(VslasherActivity.getInstance().getAdmob());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void consentEndsOutsideTheEeaAndAdsLoad() {
        Phone.launch();
        // Asks for consent explicitly on top of the request made at launch.
        VslasherActivity.ump_consentRequest();
        Phone.await(VslasherActivity::ump_getConsentProcessEnd);
        assertFalse(VslasherActivity.ump_getConsentOn());
        // The interstitial slot is loaded once consent has ended.
        Phone.await(() -> slot("interstitial").getState() == FullscreenAd.State.READY);
    }

    @Test
    public void rewardedAdReady() {
        Phone.launch();
        Phone.awaitReceived(READY);
        assertEquals(FullscreenAd.State.READY, slot("rewarded").getState());
    }

    @Test
    public void takeItemShowsTheRewardedAdAndGivesTheItem() {
        Phone.launch();
        Phone.awaitReceived(READY);
        // Clears the launch messages, so the next assertion sees only what TAKE_ITEM causes.
        NativeGame.received.clear();

        JNIManager.sendMsg(id(TAKE_ITEM), id(TAKE_ITEM_TYPE_2));
        Phone.idle();
        // With TAKE_ITEM_TYPE_2 as the argument, the game gets item 9 and then READY again when
        // the next rewarded ad has loaded.
        assertEquals(List.of(ITEM_9, READY), NativeGame.received);

        NativeGame.received.clear();
        // With 60 as the argument, nothing reaches the game and the rewarded ad stays READY, so it
        // was not shown.
        JNIManager.sendMsg(id(TAKE_ITEM), 60);
        Phone.idle();
        assertEquals(List.of(), NativeGame.received);
        assertEquals(FullscreenAd.State.READY, slot("rewarded").getState());
    }

    @Test
    public void showFrontShowsTheInterstitialAndLoadsTheNext() {
        Phone.launch();
        Phone.awaitReceived(READY);
        FullscreenAd front = slot("interstitial");

        JNIManager.sendMsg(id(SHOW_FRONT));
        // Runs only the first queued main-looper task, so the ad is caught mid-show before idle
        // lets it close and reload.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(FullscreenAd.State.SHOWING, front.getState());
        Phone.idle();
        assertEquals(FullscreenAd.State.READY, front.getState());
    }

    @Test
    public void privacyOptionsAndWithdrawnConsentInTheEea() {
        VslasherActivity activity = Phone.launch().get();
        Phone.awaitReceived(READY);
        NativeGame.received.clear();
        // The app is flagged debuggable and the device id is fixed before a ConsentManager with
        // ConsentTestOptions requests consent. The test then expects the EEA path, with a form and
        // ads held back.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed");
        new ConsentManager(activity, false, state -> { },
                new ConsentTestOptions("3692d06728d769614fd2efcbb8817530", true)).requestConsent();
        VslasherActivity.ump_consentRequest();
        Phone.idle();
        // The rewarded slot stays IDLE while the consent form waits for an answer.
        assertEquals(FullscreenAd.State.IDLE, slot("rewarded").getState());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the form lets the rewarded ad load again.
        Phone.awaitReceived(READY);
        assertTrue(VslasherActivity.ump_getConsentOn());
        VslasherActivity.ump_showPrivacyOptions();
        Phone.idle();
        // Privacy options open a new dialog, not the consent form again.
        assertNotSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void bannerAndMediumRectangleThroughCreateBanner() {
        VslasherActivity activity = Phone.launch().get();
        // Built with placeholder ids and unspecified tags. The state listener ignores updates, and
        // readiness is polled through getState later.
        AdMobManager ads = new AdMobManager(activity, new AdMobConfig(
                "ca-app-pub-0000000000000000~0000000000", AdMobConfig.Tag.UNSPECIFIED,
                AdMobConfig.Tag.UNSPECIFIED, AdMobConfig.ContentRating.UNSPECIFIED), state -> { });
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<FrameLayout> containers = List.of(new FrameLayout(activity), new FrameLayout(activity));
        List<BannerSlot> slots = new ArrayList<>();
        for (FrameLayout container : containers) {
            content.addView(container, new FrameLayout.LayoutParams(320, 250));
            // The first container gets an adaptive banner 320 wide, the second a medium rectangle.
            slots.add(ads.createBanner(container, slots.isEmpty() ? BannerSize.adaptive(320) : BannerSize.mrec(),
                    "ca-app-pub-0000000000000000/3333333333", "slot", event -> { }, paid -> { }));
        }
        // Lets layout run, so the containers have measured sizes to pass to relayout.
        Phone.idle();
        for (int i = 0; i < 2; i++) {
            slots.get(i).relayout(containers.get(i).getWidth(), containers.get(i).getHeight());
            // Before consent both slots refuse to load.
            assertEquals(BannerSlot.Result.BLOCKED, slots.get(i).load());
        }
        // The manager itself is the consent listener, which is how canLoadAds turns true.
        new ConsentManager(activity, false, ads).requestConsent();
        Phone.await(() -> ads.getState().canLoadAds);
        for (int i = 0; i < 2; i++) {
            slots.get(i).load();
            slots.get(i).setVisible(true);
            Phone.idle();
            View ad = containers.get(i).getChildAt(0);
            // Child 0 of each container is the ad view. It must be shown with a nonzero size, then
            // GONE once hidden.
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertTrue(ad.getWidth() > 0 && ad.getHeight() > 0);
            slots.get(i).setVisible(false);
            assertEquals(View.GONE, ad.getVisibility());
        }
    }

    @Test
    public void destroyReleasesAdmobAndItsContainers() {
        ActivityController<VslasherActivity> phone = Phone.launch();
        VslasherActivity activity = phone.get();
        Phone.awaitReceived(READY);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // While running, the content view holds three children.
        assertEquals(3, content.getChildCount());
        FullscreenAd rewarded = slot("rewarded");

        // Destroy leaves one child, closes the rewarded ad, drops the Admob and resets
        // consent-process-end to false.
        phone.pause().stop().destroy();
        Phone.idle();
        assertNull(activity.getAdmob());
        assertEquals(1, content.getChildCount());
        assertEquals(FullscreenAd.State.CLOSED, rewarded.getState());
        assertFalse(VslasherActivity.ump_getConsentProcessEnd());
    }
}
