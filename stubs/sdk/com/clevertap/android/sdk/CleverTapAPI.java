/*
 * Stand-in for the CleverTap SDK (com.clevertap.android.sdk), an analytics service that can't be
 * had here. Records events and profile updates in the log; never fails and never returns null.
 */
package com.clevertap.android.sdk;

import android.content.Context;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

/**
 * The CleverTap entry point.
 */
public final class CleverTapAPI {

    private static CleverTapAPI instance;

    /** Sends events. */
    public final EventHandler event = new EventHandler();
    /** Updates the user's profile. */
    public final ProfileHandler profile = new ProfileHandler();

    private CleverTapAPI() {
    }

    /**
     * Returns the single instance.
     *
     * @param context any context
     * @return the instance, never null
     * @throws CleverTapMetaDataNotFoundException if the manifest lacks CleverTap's meta-data
     * @throws CleverTapPermissionsNotSatisfied   if a needed permission is missing
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }
}
