/*
 * Stand-in for the Amazon Pay (Pay With Amazon India) SDK (com.amazon.pwain.sdk), a billing service
 * that can't be had here. An error of the SDK.
 */
package com.amazon.pwain.sdk;

/**
 * An error reported by the Amazon Pay SDK.
 */
public class PWAINException extends Exception {

    /**
     * Creates an exception with a message.
     *
     * @param message the message
     */
    public PWAINException(String message) {
        super(message);
    }
}
