/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. An error
 * of the SDK.
 */
package com.facebook;

/**
 * An error reported by the Facebook SDK.
 */
public class FacebookException extends RuntimeException {

    /**
     * Creates an exception with a message.
     *
     * @param message the message
     */
    public FacebookException(String message) {
        super(message);
    }
}
