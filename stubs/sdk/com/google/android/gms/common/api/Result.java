/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. The result of an API call.
 */
package com.google.android.gms.common.api;

/**
 * Anything that carries a Status.
 */
public interface Result {

    /**
     * Returns the status of the call.
     *
     * @return the status
     */
    Status getStatus();
}
