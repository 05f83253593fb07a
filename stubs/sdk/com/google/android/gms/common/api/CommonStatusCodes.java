/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. The status codes, with the real values, as compile-time constants so that
 * callers can switch on them.
 */
package com.google.android.gms.common.api;

/**
 * Status codes shared by all Google APIs.
 */
public class CommonStatusCodes {

    /** The call succeeded. */
    public static final int SUCCESS = 0;
    /** The call needs the user to resolve something first. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The call failed on the network. */
    public static final int NETWORK_ERROR = 7;
    /** The call failed inside the service. */
    public static final int INTERNAL_ERROR = 8;
    /** The call was cancelled. */
    public static final int CANCELED = 16;

    protected CommonStatusCodes() {
    }
}
