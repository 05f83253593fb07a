/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. Callback of a PendingResult.
 */
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

/**
 * Receives the result of a PendingResult.
 *
 * @param <R> the result type
 */
public interface ResultCallback<R extends Result> {

    /**
     * Called on the main thread with the result.
     *
     * @param result the result
     */
    void onResult(@NonNull R result);
}
