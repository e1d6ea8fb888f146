// Stand-in for Firebase Auth, which can't be had here: only what login calls.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
