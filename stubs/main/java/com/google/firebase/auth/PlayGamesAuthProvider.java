// Stand-in for Firebase Auth's PlayGamesAuthProvider (a sign-in service, not served here).
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() { }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
