/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which needs Google Play
 * services. Makes completed tasks for the other stand-ins.
 */
package com.google.android.gms.tasks;

/**
 * Factory of completed tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * Returns a task that has succeeded with the given result.
     *
     * @param result    the result
     * @param <TResult> the result type
     * @return the completed task
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}
