// Stand-in for Firebase Auth's AuthResult (a sign-in service, not served here).
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() { }
}
