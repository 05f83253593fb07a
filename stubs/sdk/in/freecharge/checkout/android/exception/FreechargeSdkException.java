/*
 * Stand-in for the FreeCharge checkout SDK (in.freecharge.checkout.android), a billing service that
 * can't be had here. An error of the SDK.
 */
package in.freecharge.checkout.android.exception;

/**
 * An error reported by the FreeCharge SDK.
 */
public class FreechargeSdkException extends Exception {

    /**
     * Creates an exception with a message.
     *
     * @param message the message
     */
    public FreechargeSdkException(String message) {
        super(message);
    }
}
