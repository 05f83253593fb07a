/*
 * Stand-in for the FreeCharge checkout SDK (in.freecharge.checkout.android), a billing service that
 * can't be had here. How a payment ended.
 */
package in.freecharge.checkout.android.handler;

import in.freecharge.checkout.android.exception.FreechargeSdkException;

import java.util.HashMap;

/**
 * Told how a FreeCharge payment ended.
 */
public interface FreeChargePaymentCallback {

    /**
     * Called when the payment went through.
     *
     * @param params the gateway's response
     */
    void onTransactionSucceeded(HashMap<String, String> params);

    /**
     * Called when the payment failed.
     *
     * @param params the gateway's response
     */
    void onTransactionFailed(HashMap<String, String> params);

    /**
     * Called when the user cancelled the payment.
     */
    void onTransactionCancelled();

    /**
     * Called when the SDK failed.
     *
     * @param exception the error
     */
    void onErrorOccurred(FreechargeSdkException exception);
}
