/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which needs Google Play
 * services. The account the stand-in sign-in screen was given.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    /**
     * Returns the account's id, the same for the same email address.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the account's display name.
     *
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the account's email address.
     *
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the profile photo; the stand-in accounts have none.
     *
     * @return null
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
