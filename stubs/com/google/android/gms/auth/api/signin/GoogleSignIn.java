// Stand-in for Google Sign-In (Play services), which can't be had here: only what login calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Reads the account chosen in the sign-in result: its id, name and e-mail stand in the result
 * intent's extras EXTRA_ID, EXTRA_NAME and EXTRA_EMAIL. No intent, or one without an id, is a
 * cancelled sign-in.
 */
public class GoogleSignIn {
    public static final String EXTRA_ID = "googleId";
    public static final String EXTRA_NAME = "googleName";
    public static final String EXTRA_EMAIL = "googleEmail";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Task.failed(new ApiException("12501: sign-in cancelled"));
        }
        return Task.succeeded(GoogleSignInAccount.issue(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL)));
    }
}
