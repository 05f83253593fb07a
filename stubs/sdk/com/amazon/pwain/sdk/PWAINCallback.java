/*
 * Stand-in for the Amazon Pay (Pay With Amazon India) SDK (com.amazon.pwain.sdk), a billing service
 * that can't be had here. How a payment ended.
 */
package com.amazon.pwain.sdk;

/**
 * Told how an Amazon Pay payment ended.
 */
public interface PWAINCallback {

    /**
     * Called when the payment went through.
     *
     * @param response the response
     */
    void onPaymentSuccess(PWAINProcessPaymentResponse response);

    /**
     * Called when the payment failed.
     *
     * @param response the response
     * @param ex       the error
     */
    void onPaymentFailure(PWAINProcessPaymentResponse response, PWAINException ex);

    /**
     * Called when the payment's signature did not verify.
     *
     * @param response the response
     */
    void onPaymentValidationFailure(PWAINProcessPaymentResponse response);

    /**
     * Called when the merchant's backend failed.
     *
     * @param error the error
     */
    void onMerchantBackendError(String error);

    /**
     * Called when the SDK failed.
     *
     * @param error the error
     */
    void onMobileSDKError(String error);

    /**
     * Called when there is no network.
     */
    void onNetworkUnavailable();

    /**
     * Called when the user cancelled the payment.
     */
    void onCancel();
}
