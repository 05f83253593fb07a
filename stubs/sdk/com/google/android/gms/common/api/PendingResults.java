/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. Makes pending results that are already known.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Factory of PendingResult objects.
 */
public final class PendingResults {

    private PendingResults() {
    }

    /**
     * Returns a pending result that hands the given result to its callback on the main thread.
     *
     * @param result the result
     * @param <R>    the result type
     * @return the pending result
     */
    public static <R extends Result> PendingResult<R> immediatePendingResult(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(final ResultCallback<? super R> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        };
    }
}
