/*
 * Stand-in for the Facebook SDK's setup (com.facebook), a sign-in service that can't be had here.
 * Facebook login goes through the stand-in screen FacebookActivity.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Sets up the Facebook SDK.
 */
public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    private static boolean initialized;

    private FacebookSdk() {
    }

    /**
     * Sets up the SDK; later calls do nothing.
     *
     * @param context the context
     */
    public static synchronized void sdkInitialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d(TAG, "initialized for " + context.getPackageName());
        }
    }
}
