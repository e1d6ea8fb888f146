// Stand-in for Firebase Auth, which can't be had here: only what login calls.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * The access token is ignored.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
