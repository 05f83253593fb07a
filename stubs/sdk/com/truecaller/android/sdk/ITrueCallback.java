/*
 * Stand-in for the Truecaller SDK (com.truecaller.android.sdk), a sign-in service that can't be had
 * here. The callback of a profile request.
 */
package com.truecaller.android.sdk;

import android.support.annotation.NonNull;

/**
 * Told whether the user shared the Truecaller profile.
 */
public interface ITrueCallback {

    /**
     * Called when the user shared the profile.
     *
     * @param trueProfile the profile
     */
    void onSuccesProfileShared(@NonNull TrueProfile trueProfile);

    /**
     * Called when the profile could not be had (the user declined, or it failed).
     *
     * @param trueError the reason
     */
    void onFailureProfileShared(@NonNull TrueError trueError);
}
