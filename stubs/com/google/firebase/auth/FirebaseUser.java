// Stand-in for Firebase Auth, which can't be had here: only what login calls.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String displayName, email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
