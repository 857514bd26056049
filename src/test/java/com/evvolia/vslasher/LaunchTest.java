/*
 * Checks what a launch sets up and the static calls the native game makes into Java: shared
 * preferences, device facts, country, language codes and multitouch through messages. It also
 * checks that pause, resume and destroy follow the activity's lifecycle. NativeGame.received is
 * cleared before each test so launch messages can be checked. The language test changes the JVM
 * default locale and restores it in finally.
 */
package com.evvolia.vslasher;

import static com.evvolia.vslasher.Phone.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.evvolia.payment.PaymentManager;
import com.evvolia.utils.Admob;
import com.evvolia.utils.JNIManager;
import com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE;

import java.util.Locale;

import mygame.NativeGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void clear() {
        NativeGame.received.clear();
    }

    @Test
    public void launchMakesTheActivityTheGamesRootWithTheEngineView() {
        VslasherActivity activity = Phone.launch().get();

        // The launched activity is the task root, the static instance and the Cocos2d-x helper's
        // activity.
        assertTrue(activity.isTaskRoot());
        assertSame(activity, VslasherActivity.getInstance());
        assertSame(activity, Cocos2dxHelper.getActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content view is the engine's GL surface view, the same one the activity
        // returns.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
        // The game is told the activity's class name in slash form.
        assertTrue(NativeGame.received.contains("nativeSetClassName(com/evvolia/vslasher/VslasherActivity)"));
    }

    @Test
    public void staticCallsOfTheGame() {
        Phone.launch();

        VslasherActivity.putSharedPreferencesBoolean("b", true);
        VslasherActivity.putSharedPreferencesFloat("f", 1.5f);
        VslasherActivity.putSharedPreferencesInt("i", 7);
        VslasherActivity.putSharedPreferencesString("s", "stage 3");
        assertTrue(VslasherActivity.getSharedPreferencesBoolean("b", false));
        assertEquals(1.5f, VslasherActivity.getSharedPreferencesFloat("f", 0f), 0f);
        assertEquals(7, VslasherActivity.getSharedPreferencesInt("i", 0));
        assertEquals("stage 3", VslasherActivity.getSharedPreferencesString("s", null));
        // Missing keys return the default passed in, such as -2 here.
        assertEquals(-2, VslasherActivity.getSharedPreferencesInt("missing", -2));
        assertEquals("d", VslasherActivity.getSharedPreferencesString("missing", "d"));

        // The phone number comes back as an empty string, not null.
        assertEquals("", VslasherActivity.getPhoneNumber());
        assertEquals(Build.MODEL, VslasherActivity.getDeviceModel());
        assertEquals(VslasherActivity.GOOGLE, VslasherActivity.getStoreIdx());

        Context app = RuntimeEnvironment.getApplication();
        // The network country ISO set on the telephony shadow is what getNational returns.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        assertEquals("kr", JNIManager.getNational());
    }

    @Test
    public void languageSplitsChineseByScript() {
        // Saved so that the finally block restores the locale for any later test.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zhs", JNIManager.getLanguage());
            // A Hans script with a non-CN region is still zhs.
            Locale.setDefault(Locale.forLanguageTag("zh-Hans-SG"));
            assertEquals("zhs", JNIManager.getLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zht", JNIManager.getLanguage());
            Locale.setDefault(Locale.US);
            // A non-Chinese locale gives its plain language code.
            assertEquals("en", JNIManager.getLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void multitouchIsOnOnlyForOne() {
        VslasherActivity activity = Phone.launch().get();

        JNIManager.sendMsg(id(HANDLE_MESSAGE.SET_MULTITOUCH), 1);
        Phone.idle();
        // 1 turns multitouch on.
        assertTrue(activity.getGLSurfaceView().isMultipleTouchEnabled());
        JNIManager.sendMsg(id(HANDLE_MESSAGE.SET_MULTITOUCH), 2);
        Phone.idle();
        // 2 turns it off, so only the value 1 enables it.
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void unknownMessageIsIgnoredAndTheNextStillWorks() {
        VslasherActivity activity = Phone.launch().get();

        // END_MESSAGE and -1 match no handled message and are ignored.
        JNIManager.sendMsg(id(HANDLE_MESSAGE.END_MESSAGE), 1);
        JNIManager.sendMsg(-1);
        JNIManager.sendMsg(id(HANDLE_MESSAGE.SET_MULTITOUCH), 0);
        Phone.idle();
        // The SET_MULTITOUCH sent after them still runs, with 0 turning multitouch off.
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void pauseResumeAndDestroyFollowTheActivity() {
        ActivityController<VslasherActivity> phone = Phone.launch();
        VslasherActivity activity = phone.get();
        Admob admob = activity.getAdmob();
        // Payment is initialized by the launch.
        assertTrue(PaymentManager.bInitialized);

        phone.pause().resume();
        Phone.idle();
        // Pause and resume keep the same Admob instance.
        assertSame(admob, activity.getAdmob());

        phone.pause().stop().destroy();
        Phone.idle();
        assertNull(activity.getAdmob());
        assertFalse(PaymentManager.bInitialized);
        // Destroy drops the Admob, resets payment and clears the static instance.
        assertNull(VslasherActivity.getInstance());
    }
}
