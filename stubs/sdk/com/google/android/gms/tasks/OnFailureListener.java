/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which needs Google Play
 * services. Listener of a task that failed.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Called with the exception of a task that failed.
 */
public interface OnFailureListener {

    /**
     * Called on the main thread when the task failed.
     *
     * @param e the exception the task failed with
     */
    void onFailure(@NonNull Exception e);
}
