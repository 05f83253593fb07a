/*
 * Stand-in for the CleverTap SDK (com.clevertap.android.sdk), an analytics service that can't be
 * had here. Records profile updates in the log (tag "CleverTap"); never fails.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Updates the user's profile; reached through CleverTapAPI.profile.
 */
public class ProfileHandler {

    private static final String TAG = "CleverTap";

    ProfileHandler() {
    }

    /**
     * Records a profile update.
     *
     * @param profile the fields to set
     */
    public void push(Map<String, Object> profile) {
        Log.i(TAG, "profile " + profile);
    }
}
