/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. Routes
 * activity results to the SDK's callbacks by request code.
 */
package com.facebook;

import android.content.Intent;

/**
 * Hands activity results to the callbacks registered with it.
 */
public interface CallbackManager {

    /**
     * Hands an activity result on to the callback of its request code.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the result data
     * @return whether a callback took the result
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes CallbackManager instances.
     */
    class Factory {

        /**
         * Creates a callback manager.
         *
         * @return the manager
         */
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
