/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. A result to come; made by PendingResults.
 */
package com.google.android.gms.common.api;

/**
 * A result that is delivered to a callback.
 *
 * @param <R> the result type
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Sets the callback that receives the result on the main thread.
     *
     * @param callback the callback
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
