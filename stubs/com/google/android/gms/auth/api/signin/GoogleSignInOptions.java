// Stand-in for Google Sign-In (Play services), which can't be had here: only what login calls.
package com.google.android.gms.auth.api.signin;

/**
 * Sign-in options: the default sign-in, with the web client id that the id token is asked for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String webClientId;

    GoogleSignInOptions(String webClientId) {
        this.webClientId = webClientId;
    }

    public static class Builder {
        private String webClientId;

        public Builder(GoogleSignInOptions options) {
            webClientId = options.webClientId;
        }

        public Builder requestIdToken(String webClientId) {
            this.webClientId = webClientId;
            return this;
        }

        /**
         * Ignored: the e-mail comes from the result extras whether it is asked for or not.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(webClientId);
        }
    }
}
