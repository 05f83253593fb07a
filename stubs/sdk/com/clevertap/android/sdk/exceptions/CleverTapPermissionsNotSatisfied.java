/*
 * Stand-in for the CleverTap SDK (com.clevertap.android.sdk), an analytics service that can't be
 * had here. Thrown by CleverTapAPI.getInstance when a needed permission is missing (the stand-in
 * needs none and never throws it).
 */
package com.clevertap.android.sdk.exceptions;

/**
 * A permission CleverTap needs is missing from the manifest.
 */
public class CleverTapPermissionsNotSatisfied extends Exception {

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
