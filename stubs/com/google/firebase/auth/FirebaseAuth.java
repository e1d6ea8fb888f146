// Stand-in for Firebase Auth, which can't be had here: one per process, it signs in the Google
// account that the sign-in stand-in issued the credential's id token to.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Held only in memory; the real FirebaseAuth keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forToken(credential.idToken);
        if (account == null) {
            return Task.failed(new IllegalArgumentException("unknown id token"));
        }
        currentUser = new FirebaseUser(account.displayName, account.email);
        return Task.succeeded(currentUser);
    }

    public void signOut() {
        currentUser = null;
    }
}
