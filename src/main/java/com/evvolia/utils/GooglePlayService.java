/*
 * Connects the game to Play Games sign-in, achievements and leaderboards, and after each sign-in
 * trades a server auth code for a Firebase login that reads a one-time cloud save. Sign-in
 * outcomes from MxPlayGamesV2 callbacks go to onConnect or onDisconnected, which set or clear the
 * achievement and leaderboard clients and send SIGN_IN or SIGN_OUT to native code through
 * JNIManager. loadFile and saveFile both claim m_bUseFirebase, so either one refuses to start
 * while the other's transfer is running. The "cloud" preferences keep bFirstTime and
 * bCloudSaveRight across launches, so loading repeats until it either reads a save or finds none,
 * and uploads are refused until then.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evvolia.util.MxPlayGamesV2;
import com.evvolia.vslasher.R;
import com.evvolia.vslasher.VslasherActivity;

public class GooglePlayService {
    /**
     * Request codes for the achievement and leaderboard screens; onActivityResult ignores every
     * result, so these only tag the launched activity.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_SIGN_IN = 9001;
    /**
     * Bucket passed to FirebaseStorage.getInstance by both loadFile and saveFile, so reads and
     * writes hit the same storage.
     */
    private final String storageAdr = "gs://evvolia-save-vslasher";

    private String TAG = "GooglePlayService";


    private final String mCurrentSaveName = "mbsavedgame";
    private boolean _isSavedGameSaveAble = false;
    private String _jsonData = null;
    Activity _activity;

    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    /**
     * Holds the message ordinal passed to signIn so onConnect can open the matching screen once
     * the connection exists.
     */
    private int _signInWith = 0;

    /**
     * Set while a download is in flight; loadFile refuses to start again until a success or
     * failure listener clears it.
     */
    public boolean bCloudLoading;
    public boolean bCloudSaveCompleteOnce;          // 클라우드 저장에 한 번 성공하면 더 이상 저장하지 않는다
    public boolean bCloudSaving;
    /**
     * Starts true so saveFile refuses to upload until onConnect has run.
     */
    public boolean m_bDisconnected = true;
    /**
     * Shared by loadFile and saveFile; whichever sets it first blocks the other until its listener
     * clears it.
     */
    public boolean m_bUseFirebase = false;
    /**
     * Persisted as "first" (default true); loadFile runs only while it is true.
     */
    public boolean bFirstTime;
    /**
     * Persisted as "write" (default false); saveFile uploads only after a load has read the
     * existing save or found none, so an upload can never come before that read.
     */
    public boolean bCloudSaveRight;

    /**
     * Restores the two persisted flags; the in-flight flags and bCloudSaveCompleteOnce are not
     * persisted, so each new instance may upload once more.
     */
    public GooglePlayService(Activity activity)
    {
        this._activity = activity;
        SharedPreferences cloudPrefs = this._activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
        bFirstTime = cloudPrefs.getBoolean("first", true);
        bCloudSaveRight = cloudPrefs.getBoolean("write", false);

        bCloudLoading = false;
        bCloudSaveCompleteOnce = false;
        bCloudSaving = false;
    }
    /**
     * Repeats the silent check on every resume, so a sign-out that happened while paused reaches
     * native code as SIGN_OUT.
     */
    public void onResume()
    {
        signInSilently();
    }


    /**
     * Without an activity it returns before any callback, so native code gets neither SIGN_IN nor
     * SIGN_OUT.
     */
    private void signInSilently() {
        if( this._activity == null ) return;
        MxPlayGamesV2.checkAuth(_activity, success -> {
            if (success) onConnect();
            else         onDisconnected();
        });
    }

    /**
     * The type is stored before the interactive flow; onConnect opens achievements for
     * SHOW_ACHIEV, leaderboards for SHOW_LEADERBOARD, and for any other value only signs in.
     */
    public void signIn(int type) {
        Log.d("signIn ", "signIn: ");
        _signInWith = type;
        MxPlayGamesV2.signIn(_activity, success -> {
            if (success) onConnect();
            else         onDisconnected();
        });

    }
    /**
     * Calls onDisconnected directly, so the clients are cleared and SIGN_OUT is sent at once
     * instead of waiting for a callback.
     */
    public void signOut() {
        Log.d("signout", "signout: ");
        MxPlayGamesV2.signOut();
        onDisconnected();
    }

    /**
     * The clients are assigned first because showAchievements and showLeaderboards return early
     * while they are null.
     */
    private void onConnect() {
        Log.d("onConneect ", "onConnect: ");
        mAchievementsClient = MxPlayGamesV2.achievements(_activity);
        mLeaderboardsClient = MxPlayGamesV2.leaderboards(_activity);

        if( _signInWith == VslasherActivity.HANDLE_MESSAGE.SHOW_ACHIEV.ordinal() ) {
            Log.d("showAchievements ", "showAchievements: ");
            showAchievements();
        }
        else if( _signInWith == VslasherActivity.HANDLE_MESSAGE.SHOW_LEADERBOARD.ordinal() ) {
            showLeaderboards();
        }
        JNIManager.recvMsg(VslasherActivity.HANDLE_MESSAGE.SIGN_IN.ordinal());
        // Reset so a later silent sign-in through onResume does not reopen the screen.
        _signInWith = 0;
        m_bDisconnected = false;

        // Play Games 서버 인증 코드를 받아 Firebase 로그인에 사용
        MxPlayGamesV2.requestServerAccess(_activity,
                _activity.getString(R.string.default_web_client_id), (code, err) -> {
            // Without a code no Firebase login happens, so loadFile never runs and bCloudSaveRight
            // keeps its stored value.
            if (code != null) {
                firebaseAuthWithPlayGames(code);
            } else {
                Log.w(TAG, "requestServerAccess 실패 — 클라우드 세이브 불가: "
                        + (err != null ? err.toString() : "unknown"));
            }
        });
    }
    /**
     * Nulling the clients turns every achievement and leaderboard call into a no-op; getInstance
     * throws IllegalStateException when no default Firebase app exists, which is why sign-out is
     * wrapped.
     */
    private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        try {
            // Firebase 로그아웃
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.signOut();
        } catch (IllegalStateException e) {
            Log.e("FirebaseAuth", "FirebaseApp is not initialized properly", e);
        }
        m_bDisconnected = true;
        JNIManager.recvMsg(VslasherActivity.HANDLE_MESSAGE.SIGN_OUT.ordinal());
    }
    private boolean isSignedIn() {
        if ( _activity == null) return false;
        return MxPlayGamesV2.isSignedIn();
    }
    /**
     * Checks only the client, not isSignedIn; a failure to get the intent is dropped because only
     * a success listener is attached.
     */
    public void showAchievements() {
        if( _activity == null || mAchievementsClient == null )  return;
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }
    /**
     * Native callbackAchievement gets the same id only when the unlock task succeeds; a failure is
     * only logged.
     */
    public void unlockAchievement(final String achiID) {
        Log("unlock achievement");
        if( !isSignedIn() || mAchievementsClient == null )   return;

        Log("unlock achievement unlocking");
        mAchievementsClient.unlockImmediate(achiID)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if( task.isSuccessful() )    {
                            Log("unlockAchievement success");
                            JNIManager.callbackAchievement(achiID);
                        }
                        else                           Log("unlockAchievement fail");
                    }
                });
    }
    /**
     * Zero or negative steps are ignored; unlike unlockAchievement there is no isSignedIn check,
     * so this relies on the client being non-null, which holds only between onConnect and
     * onDisconnected. The native callback fires whenever the task succeeds, whatever its Boolean
     * result.
     */
    public void setStepsAchievement(final String achiID, final int steps) {
        if( steps <= 0 ) return;

        if( mAchievementsClient == null )   return;

        mAchievementsClient.setStepsImmediate(achiID, steps)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if( task.isSuccessful() )    {
                            Log("setStepsAchievements success : " + steps);
                            JNIManager.callbackAchievement(achiID);
                        }
                        else                           Log("setStepsAchievements fail : " + steps);
                    }
                });
    }
    public void showLeaderboards() {
        Log.d("1", "showLeaderboards: 1");

        if( !isSignedIn() )  return;
        Log.d("2", "showLeaderboards: 2");
        if( mLeaderboardsClient == null ) return;
        Log.d("3", "showLeaderboards: 3");

        mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                _activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
            }
        });
    }
    public void showLeaderBoard(String id) {
        if( mLeaderboardsClient == null ) return;

        mLeaderboardsClient.getLeaderboardIntent(id).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                _activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
            }
        });
    }
    /**
     * Fire-and-forget: no listener is attached, so native code never learns whether the score was
     * accepted.
     */
    public void submitLeaderboard(final String id,final int score) {
        if( !isSignedIn() )                return;
        if( mLeaderboardsClient == null )   return;

        mLeaderboardsClient.submitScore(id, score);

    }
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {

    }

    /**
     * This method shares its name with the imported android.util.Log class; a call like Log("...")
     * resolves to this method, while Log.d(...) still resolves to the class.
     */
    private void Log(String log) {
        android.util.Log.d(TAG, log);
    }

    /**
     * Builds a Play Games credential from the code; the completion listener is tied to the
     * activity, so it is dropped if the activity stops before the login finishes.
     */
    private void firebaseAuthWithPlayGames(String serverAuthCode) {
        if (serverAuthCode == null || serverAuthCode.isEmpty()) {
            Log.w(TAG, "firebaseAuthWithPlayGames: serverAuthCode 없음");
            return;
        }
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            Log.d(TAG, "firebaseAuthWithPlayGames");
            auth.signInWithCredential(PlayGamesAuthProvider.getCredential(serverAuthCode))
                    .addOnCompleteListener(_activity, task -> {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "onComplete: OK");
                            // Each successful Firebase login may trigger a load, but loadFile
                            // itself returns once bFirstTime is false.
                            loadFile();
                        } else {
                            Log.d(TAG, "onComplete: FAIL");
                        }
                    });
        } catch (Exception e) {
            // Firebase 초기화 실패 등은 무시한다
        }
    }

    /**
     * Example: on a first launch with no cloud file, prefs hold first=true and write=false; the
     * download fails with ERROR_OBJECT_NOT_FOUND, both flags flip and are committed, and the next
     * saveFile call uploads once.
     */
    private void loadFile()
    {
        if (!bFirstTime) return;
        if (bCloudLoading == true || m_bUseFirebase == true) {
            return;
        } else {
            // loadFile and saveFile both claim m_bUseFirebase until their transfer ends, so only
            // one Firebase transfer runs at a time.
            bCloudLoading = true;
            m_bUseFirebase = true;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        try {
            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                String uid = user.getUid(); // 유저의 사용자 ID 가져오기

                FirebaseStorage storage = FirebaseStorage.getInstance(storageAdr);

                StorageReference rootRef = storage.getReference();

                // mxsave.dat 파일의 참조를 가져옵니다.
                StorageReference fileRef = rootRef.child("user/" + uid + "/mxsave.dat");

                // A larger file makes the task fail; its error is not ERROR_OBJECT_NOT_FOUND, so
                // bFirstTime stays true and uploads stay blocked.
                fileRef.getBytes(1024 * 1024) // 1MB 이하의 파일만 가져오도록 제한
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] downloadedData) {
                                // Decoded with the platform default charset, the same one saveFile
                                // uses in getBytes, so text written by saveFile reads back
                                // unchanged on the same device.
                                String downloadedJsonData = new String(downloadedData);
                                bCloudLoading = false;
                                m_bUseFirebase = false;
                                bFirstTime = false;
                                bCloudSaveRight = true;
                                SharedPreferences cloudPrefs = _activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = cloudPrefs.edit();
                                editor.putBoolean("first", false);
                                editor.putBoolean("write", true);
                                // commit writes synchronously, so the flags are on disk before
                                // native code receives the save data below.
                                editor.commit();

                                JNIManager.recvMsgChar(VslasherActivity.HANDLE_MESSAGE.STORAGE_LOAD.ordinal(), downloadedJsonData);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                StorageException storageException = (StorageException) exception;
                                int errorCode = storageException.getErrorCode();
                                bCloudLoading = false;
                                m_bUseFirebase = false;
                                // A missing object means no save exists yet, which counts as a
                                // finished first load; any other error clears only the in-flight
                                // flags, so the next Firebase login retries the download.
                                if (errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                                    bFirstTime = false;
                                    bCloudSaveRight = true;
                                    SharedPreferences cloudPrefs = _activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = cloudPrefs.edit();
                                    editor.putBoolean("first", false);
                                    editor.putBoolean("write", true);
                                    editor.commit();
                                }
                            }
                        });
            }
        } catch (Exception e) { }
    }
    /**
     * Guard order: not connected, no write right yet, already uploaded by this instance, or a
     * transfer in flight; any of these drops the data without queuing it.
     */
    public void saveFile(String jsonData)
    {
        if (m_bDisconnected) return;
        if (!bCloudSaveRight) return;
        if (bCloudSaveCompleteOnce == true || bCloudSaving == true || m_bUseFirebase == true) return;
        else {
            bCloudSaving = true;
            m_bUseFirebase = true;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        try {
            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                String uid = user.getUid(); // 유저의 사용자 ID 가져오기

                FirebaseStorage storage = FirebaseStorage.getInstance(storageAdr);

                StorageReference rootRef = storage.getReference();

                // mxsave.dat 파일의 참조를 가져옵니다.
                StorageReference fileRef = rootRef.child("user/" + uid + "/mxsave.dat");

                Log.d("storage", "saveFile: start, data : " + jsonData);

                // Writes the same path loadFile reads, encoded with the platform default charset.
                UploadTask uploadTask = fileRef.putBytes(jsonData.getBytes());
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // A failed upload does not count toward bCloudSaveCompleteOnce, so a later
                        // save tries again.
                        bCloudSaving = false;
                        m_bUseFirebase = false;
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("storage", "onSuccess save: ");
                        bCloudSaveCompleteOnce = true;
                        bCloudSaving = false;
                        m_bUseFirebase = false;
                    }
                });
            }
        } catch (Exception e) {}
    }
}
