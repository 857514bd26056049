// Stand-in for Firebase's FirebaseApp (firebase-common; Firebase is Google's servers, not served here): the app whose context keeps Auth and Storage per Application.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    /** One default app per Application: initializing again for the same Application keeps it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (sDefault == null || sDefault.mContext != app) sDefault = new FirebaseApp(app);
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
