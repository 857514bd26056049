// Stand-in for Firebase Storage's FirebaseStorage (Google's servers, not served here): each bucket's objects, kept in memory per Application.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseApp sApp;
    private static final Map<String, FirebaseStorage> sBuckets = new HashMap<>();
    final Map<String, byte[]> mObjects = new HashMap<>();

    private FirebaseStorage() { }

    /** The bucket at this url ("gs://name") of the default FirebaseApp. */
    public static synchronized FirebaseStorage getInstance(String url) {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sApp != app) {
            sApp = app;
            sBuckets.clear();
        }
        return sBuckets.computeIfAbsent(url, u -> new FirebaseStorage());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
