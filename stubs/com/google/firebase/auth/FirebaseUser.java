// Stand-in for Firebase Auth, which can't be had here: only what login calls.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String displayName, email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    /** The display name. */
    public String K() {
        return displayName;
    }

    /** The e-mail address. */
    public String L() {
        return email;
    }
}
