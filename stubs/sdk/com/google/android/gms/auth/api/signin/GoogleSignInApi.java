/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which needs Google Play
 * services. The sign-in methods of Auth.GoogleSignInApi.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in.
 */
public interface GoogleSignInApi {

    /**
     * Returns the intent of the sign-in screen, to start for a result.
     *
     * @param client the client built with Auth.GOOGLE_SIGN_IN_API
     * @return the intent
     */
    Intent getSignInIntent(GoogleApiClient client);

    /**
     * Reads the sign-in screen's result.
     *
     * @param data the result intent, may be null
     * @return the result, never null
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /**
     * Signs the account out.
     *
     * @param client the client
     * @return the pending status
     */
    PendingResult<Status> signOut(GoogleApiClient client);
}
