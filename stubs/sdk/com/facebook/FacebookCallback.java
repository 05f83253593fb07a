/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. The
 * callback of a login.
 */
package com.facebook;

/**
 * Told how a Facebook operation ended.
 *
 * @param <RESULT> the result type
 */
public interface FacebookCallback<RESULT> {

    /**
     * Called when the operation succeeded.
     *
     * @param result the result
     */
    void onSuccess(RESULT result);

    /**
     * Called when the user cancelled.
     */
    void onCancel();

    /**
     * Called when the operation failed.
     *
     * @param error the error
     */
    void onError(FacebookException error);
}
