// Stand-in for Firebase Auth's AuthCredential (a sign-in service, not served here).
package com.google.firebase.auth;

public class AuthCredential {
    final String mServerAuthCode;

    AuthCredential(String serverAuthCode) {
        mServerAuthCode = serverAuthCode;
    }
}
