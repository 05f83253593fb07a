/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which needs Google Play
 * services. Listener of a task that succeeded.
 */
package com.google.android.gms.tasks;

/**
 * Called with the result of a task that succeeded.
 *
 * @param <TResult> the task's result type
 */
public interface OnSuccessListener<TResult> {

    /**
     * Called on the main thread when the task succeeded.
     *
     * @param result the task's result
     */
    void onSuccess(TResult result);
}
