// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service, not served here): the signed-in user, kept in memory per Application.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private final FirebaseApp mApp;
    private FirebaseUser mUser;

    private FirebaseAuth(FirebaseApp app) {
        mApp = app;
    }

    /** The default FirebaseApp's; throws IllegalStateException before FirebaseApp.initializeApp. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.mApp != app) sInstance = new FirebaseAuth(app);
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mUser;
    }

    public synchronized void signOut() {
        mUser = null;
    }

    /** A Play Games server auth code names its player; the same player always gets the same uid. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String code = credential.mServerAuthCode;
        if (code == null || !code.startsWith("serverauth:")) {
            return Tasks.forException(new IllegalArgumentException("invalid Play Games server auth code"));
        }
        String player = code.substring(code.lastIndexOf(':') + 1);
        mUser = new FirebaseUser(UUID.nameUUIDFromBytes(("playgames:" + player).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", ""));
        return Tasks.forResult(new AuthResult());
    }
}
