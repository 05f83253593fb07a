/*
 * Stand-in for the Truecaller SDK's TrueClient (com.truecaller.android.sdk), a sign-in service that
 * can't be had here. A profile request opens the stand-in screen ShareProfileActivity with the
 * SDK's request code 100; onActivityResult takes only that screen's results (the app's own request
 * codes may be 100 too) and calls the ITrueCallback.
 */
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the user's Truecaller profile.
 */
public class TrueClient {

    private static final int REQUEST_CODE = 100;

    private final Context context;
    private final ITrueCallback callback;

    /**
     * Creates a client.
     *
     * @param context  the activity that gets the results
     * @param callback told of the profile
     */
    public TrueClient(Context context, ITrueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Opens the profile screen from the given activity, or from the client's own activity.
     *
     * @param activity the activity whose onActivityResult gets the result
     */
    void requestProfile(Activity activity) {
        Activity host = context instanceof Activity ? (Activity) context : activity;
        host.startActivityForResult(new Intent(host, ShareProfileActivity.class), REQUEST_CODE);
    }

    /**
     * Hands an activity result to the client.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the result data
     * @return whether it was the profile screen's result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || !ShareProfileActivity.isItsResult(data)) {
            return false;
        }
        TrueProfile profile = resultCode == Activity.RESULT_OK
                ? ShareProfileActivity.profileFrom(data) : null;
        if (profile != null) {
            callback.onSuccesProfileShared(profile);
        } else {
            callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_USER_DENIED));
        }
        return true;
    }
}
