/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. The
 * callback manager that LoginManager registers its login callback with.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A CallbackManager that keeps one callback per request code.
 */
public final class CallbackManagerImpl implements CallbackManager {

    /**
     * Receives the result of one request code.
     */
    public interface Callback {

        /**
         * Called with the activity result.
         *
         * @param resultCode the result code
         * @param data       the result data
         * @return whether the result was taken
         */
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    CallbackManagerImpl() {
    }

    /**
     * Registers the callback of a request code, replacing an earlier one.
     *
     * @param requestCode the request code
     * @param callback    the callback
     */
    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
