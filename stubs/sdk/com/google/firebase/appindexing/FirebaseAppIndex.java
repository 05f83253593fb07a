/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which needs Google Play
 * services. Records what is indexed in the log; never fails.
 */
package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

/**
 * The app's index.
 */
public final class FirebaseAppIndex {

    private static final String TAG = "FirebaseAppIndex";
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    /**
     * Returns the single instance.
     *
     * @return the instance
     */
    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    /**
     * Adds or updates content in the index.
     *
     * @param indexables the content
     * @return a task that succeeds
     */
    public Task<Void> update(Indexable... indexables) {
        Log.i(TAG, "update " + Arrays.toString(indexables));
        return Tasks.forResult(null);
    }
}
