/*
 * Checks the first-launch consent path of the real activity under Robolectric: consent ends
 * without the game asking and a rewarded ad becomes ready. It also checks that the agreement
 * dialog comes back at every launch until its positive button is pressed. The before-each step
 * resets the two private static request flags, so each test starts as a first launch.
 */
package com.evvolia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evvolia.utils.Admob;
import com.evvolia.utils.JNIManager;
import com.evvolia.vslasher.Phone;
import com.evvolia.vslasher.VslasherActivity;

import java.lang.reflect.Field;

import mygame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void firstLaunch() throws Exception {
        NativeGame.received.clear();
        // A request of an earlier test stays in these statics; forget it, as on the first launch.
        for (Field asked : new Field[] {Admob.class.getDeclaredField("consentRequested"),
                JNIManager.class.getDeclaredField("pendingConsentRequest")}) {
            // The flags are private, so reflection must open them before writing.
            asked.setAccessible(true);
            // Both fields are static, so the target object is null.
            asked.set(null, false);
        }
    }

    @Test
    public void firstLaunchEndsConsentWithoutTheGameAskingAndAdsLoad() {
        Phone.launch();
        // Waits for consent to end even though the test never calls ump_consentRequest.
        Phone.await(VslasherActivity::ump_getConsentProcessEnd);
        assertFalse(VslasherActivity.getInstance().adsUnavailable);
        // The rewarded-ready message reaching the native game shows that ads loaded after consent.
        Phone.awaitReceived("recvMsg(" + Phone.id(VslasherActivity.HANDLE_MESSAGE.ADMOB_REWARD_READY) + ")");
    }

    @Test
    public void agreementIsAskedAtEachLaunchUntilAgreed() {
        Phone.launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // The dialog can't be cancelled, so only its buttons close it.
        assertFalse(shadowOf(first).isCancelable());

        Phone.launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Not agreed on the first launch, so the second launch builds a new dialog.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the click before the dialog state is checked.
        Phone.idle();
        assertFalse(again.isShowing());

        Phone.launch();
        // After agreement the third launch shows no new dialog, so the latest one is still the
        // agreed one.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
