/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which needs Google Play
 * services. What a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a Google sign-in.
 */
public final class GoogleSignInOptions {

    /** The default sign-in: the account's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true);

    private final boolean email;
    private final boolean profile;

    private GoogleSignInOptions(boolean email, boolean profile) {
        this.email = email;
        this.profile = profile;
    }

    /**
     * Builds GoogleSignInOptions.
     */
    public static final class Builder {

        private boolean email;
        private boolean profile;

        /**
         * Starts from existing options.
         *
         * @param options the options to start from
         */
        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
        }

        /**
         * Asks for the email address.
         *
         * @return this builder
         */
        public Builder requestEmail() {
            email = true;
            return this;
        }

        /**
         * Asks for the basic profile.
         *
         * @return this builder
         */
        public Builder requestProfile() {
            profile = true;
            return this;
        }

        /**
         * Builds the options.
         *
         * @return the options
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile);
        }
    }
}
