// Stand-in for Google Sign-In (Play services), which can't be had here: only what login calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Gives the intent that starts sign-in. No activity here answers it: the host hands back the
 * result, an intent whose extras name the chosen account (see GoogleSignIn).
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("clientId", options.webClientId);
    }
}
