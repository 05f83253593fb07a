/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which needs
 * Google Play services. The outcome of connecting to a Google API.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * The result of a connection attempt.
 */
public final class ConnectionResult {

    /** The connection succeeded. */
    public static final int SUCCESS = 0;

    private final int errorCode;

    /**
     * Creates a result with an error code.
     *
     * @param errorCode the code, SUCCESS for none
     */
    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code.
     *
     * @return the code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns whether the error can be resolved by starting a resolution; never, here.
     *
     * @return false
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Starts the resolution. With no resolution, as in the real API, this does nothing.
     *
     * @param activity    the activity to start it from
     * @param requestCode the request code of the result
     * @throws IntentSender.SendIntentException if the resolution could not be started
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // No resolution to start.
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
