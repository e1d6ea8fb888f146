// Stand-in for Google Sign-In (Play services), which can't be had here: only what login calls.
package com.google.android.gms.auth.api.signin;

/**
 * Sign-in options: the default sign-in, with the web client id that the id token is asked for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions A = new GoogleSignInOptions(null);

    final String webClientId;

    GoogleSignInOptions(String webClientId) {
        this.webClientId = webClientId;
    }

    public static class Builder {
        private String webClientId;

        public Builder(GoogleSignInOptions options) {
            webClientId = options.webClientId;
        }

        /** Asks for an id token for this web client. */
        public Builder d(String webClientId) {
            this.webClientId = webClientId;
            return this;
        }

        /** Asks for the e-mail address. */
        public Builder b() {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(webClientId);
        }
    }
}
