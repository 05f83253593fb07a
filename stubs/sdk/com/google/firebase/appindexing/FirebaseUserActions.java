/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which needs Google Play
 * services. Records the user actions in the log; never fails.
 */
package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Records user actions.
 */
public final class FirebaseUserActions {

    private static final String TAG = "FirebaseUserActions";
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private FirebaseUserActions() {
    }

    /**
     * Returns the single instance.
     *
     * @return the instance
     */
    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    /**
     * Records the start of an action.
     *
     * @param action the action
     * @return a task that succeeds
     */
    public Task<Void> start(Action action) {
        Log.i(TAG, "start " + action);
        return Tasks.forResult(null);
    }

    /**
     * Records the end of an action.
     *
     * @param action the action
     * @return a task that succeeds
     */
    public Task<Void> end(Action action) {
        Log.i(TAG, "end " + action);
        return Tasks.forResult(null);
    }
}
