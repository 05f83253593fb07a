/*
 * Stand-in for the CleverTap SDK (com.clevertap.android.sdk), an analytics service that can't be
 * had here. Thrown by CleverTapAPI.getInstance when the manifest lacks CleverTap's meta-data (the
 * stand-in needs none and never throws it).
 */
package com.clevertap.android.sdk.exceptions;

/**
 * CleverTap's meta-data is missing from the manifest.
 */
public class CleverTapMetaDataNotFoundException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
