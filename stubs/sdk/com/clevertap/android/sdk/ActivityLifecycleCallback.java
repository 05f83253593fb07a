/*
 * Stand-in for the CleverTap SDK (com.clevertap.android.sdk), an analytics service that can't be
 * had here. Records the app's activities as they resume, in the log (tag "CleverTap").
 */
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Hooks CleverTap into the activity lifecycle.
 */
public final class ActivityLifecycleCallback {

    private static final String TAG = "CleverTap";

    private static boolean registered;

    private ActivityLifecycleCallback() {
    }

    /**
     * Registers the lifecycle callbacks once.
     *
     * @param application the application
     */
    public static synchronized void register(Application application) {
        if (registered || application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "screen " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
