/*
 * Checks Play Games sign-in, Firebase save loading and saving, achievement and leaderboard
 * screens, unlocks, steps and scores, all driven by JNI messages from the game.
 * NativeGame.received shows what reached the game. recvMsg(13) follows a sign-in, recvMsg(14) a
 * sign-out, and recvMsgChar(28, …) carries a loaded save. The save lives in Firebase Storage under
 * the player's uid, so tests write or read it there directly. relaunch destroys the activity and
 * launches a new one to test what is kept across launches.
 */
package com.evvolia.utils;

import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvolia.vslasher.Phone;
import com.evvolia.vslasher.VslasherActivity;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;
import java.util.stream.Collectors;

import mygame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest {
    /**
     * The intent actions the two screens are expected to start with.
     */
    private static final String ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final String LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    @Before
    public void clearReceived() {
        NativeGame.received.clear();
    }

    @Test
    public void resumeNotSignedInTellsTheGameSignOut() {
        Phone.launch();
        // A launch without sign-in reports signed out and never signed in.
        assertTrue(NativeGame.received.contains("recvMsg(14)"));
        assertFalse(NativeGame.received.contains("recvMsg(13)"));
    }

    @Test
    public void signInLoadsTheStoredSaveAndALaterLaunchDoesNotLoadAgain() {
        ActivityController<VslasherActivity> c = Phone.launch();
        // The save is written under the player's uid before the game signs in, so the sign-in has
        // something to load.
        save(uidOfPlayer(c.get())).putBytes("{\"gold\":7}".getBytes());
        signIn(0);
        assertEquals(asList("recvMsgChar(28, {\"gold\":7})"), received("recvMsgChar(28"));

        relaunch(c);
        // The new launch is signed in again without asking, yet the save is not loaded a second
        // time.
        assertTrue(NativeGame.received.contains("recvMsg(13)"));
        assertEquals(asList(), received("recvMsgChar(28"));
    }

    @Test
    public void withNoSaveSavingIsEnabledOnceALaunchWhileSignedIn() {
        ActivityController<VslasherActivity> c = Phone.launch();
        signIn(0);
        // With no stored save, sign-in sends the game nothing to load.
        assertEquals(asList(), received("recvMsgChar(28"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        saveFile("{\"a\":1}");
        assertEquals("{\"a\":1}", stored(uid));

        relaunch(c);
        JNIManager.sendMsg(SIGN_OUT.ordinal());
        saveFile("{\"b\":2}");
        // While signed out, the save is not written.
        assertEquals("{\"a\":1}", stored(uid));      // signed out
        signIn(0);
        saveFile("{\"c\":3}");
        saveFile("{\"d\":4}");
        // Only the first save after this sign-in is written; the later one is dropped.
        assertEquals("{\"c\":3}", stored(uid));
    }

    @Test
    public void anUnreadableSaveIsNeitherLoadedNorOverwrittenUntilReadable() {
        ActivityController<VslasherActivity> c = Phone.launch();
        String uid = uidOfPlayer(c.get());
        // A stored save one byte over 1 MiB, which the game must neither get nor overwrite.
        save(uid).putBytes(new byte[1024 * 1024 + 1]);
        signIn(0);
        // The controller is replaced, so the pause and resume below act on the live activity.
        c = relaunch(c);
        saveFile("{}");
        assertEquals(asList(), received("recvMsgChar(28"));
        // The oversized save is still in storage after the game tried to save.
        assertEquals(1024 * 1024 + 1, stored(uid).length());
        save(uid).putBytes("{}".getBytes());
        c.pause().resume();                          // the next sign-in of this launch loads it
        Phone.idle();
        assertEquals(asList("recvMsgChar(28, {})"), received("recvMsgChar(28"));
    }

    @Test
    public void signInForAScreenOpensItAfterTheSignInOnly() {
        ActivityController<VslasherActivity> c = Phone.launch();
        signIn(SHOW_LEADERBOARD.ordinal());
        // Signing in for a screen opens it once the sign-in is done, with request code 9004 for
        // leaderboards.
        assertScreen(c, LEADERBOARDS, 9004);
        c.pause().resume();
        Phone.idle();
        assertScreen(c, null, 0);                     // a later silent sign-in opens nothing
        signIn(SHOW_ACHIEV.ordinal());
        // Request code 9003 is used for achievements.
        assertScreen(c, ACHIEVEMENTS, 9003);
    }

    @Test
    public void screensOpenOnlyWhileSignedIn() {
        ActivityController<VslasherActivity> c = Phone.launch();
        showScreens();
        // Before sign-in, neither screen opens.
        assertScreen(c, null, 0);
        signIn(0);
        JNIManager.sendMsg(SHOW_ACHIEV.ordinal());
        Phone.idle();
        assertScreen(c, ACHIEVEMENTS, 9003);
        JNIManager.sendMsg(SHOW_LEADERBOARD.ordinal());
        Phone.idle();
        assertScreen(c, LEADERBOARDS, 9004);
        JNIManager.sendMsg(SIGN_OUT.ordinal());
        showScreens();
        // After sign-out, screens are refused again.
        assertScreen(c, null, 0);
    }

    @Test
    public void unlocksAndStepsReachTheGameOnlySignedInWithStepsAndWhenTheyHold() {
        ActivityController<VslasherActivity> c = Phone.launch();
        // An unlock sent before sign-in never reaches the game.
        JNIManager.sendMsg(UNLOCK_ACHIV.ordinal(), "ach_early");
        Phone.idle();
        signIn(0);
        ConnectivityManager network = c.get().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, both the unlock and the step below are dropped.
        shadowOf(network).setActiveNetworkInfo(null);
        JNIManager.sendMsg(UNLOCK_ACHIV.ordinal(), "ach_offline");
        JNIManager.sendMsg(UNLOCK_STEP_ACHIEV.ordinal(), "ach_offline", 3);
        Phone.idle();
        shadowOf(network).setActiveNetworkInfo(online);
        JNIManager.sendMsg(UNLOCK_ACHIV.ordinal(), "ach_boss");
        JNIManager.sendMsg(UNLOCK_STEP_ACHIEV.ordinal(), "ach_runs", 5);
        // A step count of 0 is dropped too, so only ach_boss and ach_runs call back.
        JNIManager.sendMsg(UNLOCK_STEP_ACHIEV.ordinal(), "ach_none", 0);
        Phone.idle();
        assertEquals(asList("callbackAchievement(ach_boss)", "callbackAchievement(ach_runs)"),
                received("callbackAchievement"));
    }

    @Test
    public void scoresReachTheLeaderboardOnlySignedIn() {
        ActivityController<VslasherActivity> c = Phone.launch();
        JNIManager.sendMsg(SUBMIT_LEADERBOARD.ordinal(), "lb_best", 100);
        Phone.idle();
        signIn(0);
        JNIManager.sendMsg(SUBMIT_LEADERBOARD.ordinal(), "lb_best", 250);
        Phone.idle();
        // The score sent before sign-in is missing; only 250 was submitted.
        assertEquals(asList(250L), PlayGames.getLeaderboardsClient(c.get()).getSubmittedScores("lb_best"));
    }

    @Test
    public void signOutTellsTheGameAndClearsTheFirebaseUser() {
        Phone.launch();
        signIn(0);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        NativeGame.received.clear();
        JNIManager.sendMsg(SIGN_OUT.ordinal());
        Phone.idle();
        // Sign-out sends the game only recvMsg(14).
        assertEquals(asList("recvMsg(14)"), NativeGame.received);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * forScreen is a message ordinal for a screen to open after signing in, or 0 for none. The
     * assertion only checks that recvMsg(13) is somewhere in the list.
     */
    private static void signIn(int forScreen) {
        JNIManager.sendMsg(SIGN_IN.ordinal(), forScreen);
        Phone.idle();
        assertTrue(NativeGame.received.contains("recvMsg(13)"));
    }

    private static void saveFile(String json) {
        JNIManager.sendMsg(STORAGE_SAVE.ordinal(), json);
        Phone.idle();
    }

    private static void showScreens() {
        JNIManager.sendMsg(SHOW_ACHIEV.ordinal());
        JNIManager.sendMsg(SHOW_LEADERBOARD.ordinal());
        Phone.idle();
    }

    /**
     * Clears received after destroy, so callers see only the new launch's messages. Callers must
     * keep the returned controller.
     */
    private static ActivityController<VslasherActivity> relaunch(ActivityController<VslasherActivity> c) {
        c.pause().stop().destroy();
        NativeGame.received.clear();
        return Phone.launch();
    }

    /**
     * Keeps the recorded calls that start with the prefix, in order.
     */
    private static List<String> received(String prefix) {
        return NativeGame.received.stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    private static void assertScreen(ActivityController<VslasherActivity> c, String action, int requestCode) {
        // Each call takes the next started activity-for-result, so a second check can't see the
        // same screen again. An expected action of null means nothing was started, and then the
        // request code isn't checked.
        IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(action, started == null ? null : started.intent.getAction());
        if (started != null) assertEquals(requestCode, started.requestCode);
    }

    /** The uid the game's player gets, learned as another device of the player would. */
    private static String uidOfPlayer(Activity activity) {
        // Signs in to Play Games and trades a server auth code for a Firebase credential to learn
        // the uid.
        GamesSignInClient client = PlayGames.getGamesSignInClient(activity);
        client.signIn();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(PlayGamesAuthProvider.getCredential(
                client.requestServerSideAccess("web", false).getResult()));
        String uid = auth.getCurrentUser().getUid();
        // Signs out again, so the game starts the test signed out of Firebase.
        auth.signOut();
        return uid;
    }

    private static StorageReference save(String uid) {
        // The storage bucket and user/<uid>/mxsave.dat path where the game's save is kept.
        return FirebaseStorage.getInstance("gs://evvolia-save-vslasher").getReference()
                .child("user/" + uid + "/mxsave.dat");
    }

    private static String stored(String uid) {
        // Long.MAX_VALUE sets no size cap, so even the oversized save is read back whole. The
        // helper returns null when the read fails.
        Task<byte[]> bytes = save(uid).getBytes(Long.MAX_VALUE);
        return bytes.isSuccessful() ? new String(bytes.getResult()) : null;
    }
}
