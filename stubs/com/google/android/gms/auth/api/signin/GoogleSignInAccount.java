// Stand-in for Google Sign-In (Play services), which can't be had here: only what login calls.
package com.google.android.gms.auth.api.signin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A signed-in Google account. Each sign-in issues a fresh id token, which the Firebase Auth
 * stand-in turns back into this account.
 */
public class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> BY_TOKEN = new ConcurrentHashMap<>();

    public final String id, idToken, displayName, email;

    private GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        // The real id token is a signed JWT and is present only when the options asked for one;
        // here every account gets a random UUID.
        idToken = UUID.randomUUID().toString();
    }

    static GoogleSignInAccount issue(String id, String displayName, String email) {
        GoogleSignInAccount account = new GoogleSignInAccount(id, displayName, email);
        BY_TOKEN.put(account.idToken, account);
        return account;
    }

    /** The account that the id token was issued to, or null. */
    public static GoogleSignInAccount forToken(String idToken) {
        return idToken == null ? null : BY_TOKEN.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
