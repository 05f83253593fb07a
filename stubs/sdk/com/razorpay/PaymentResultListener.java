/*
 * Stand-in for the Razorpay checkout SDK (com.razorpay), a billing service that can't be had here.
 * Implemented by the activity that opens checkout.
 */
package com.razorpay;

/**
 * Told how a Razorpay payment ended.
 */
public interface PaymentResultListener {

    /**
     * Called when the payment went through.
     *
     * @param razorpayPaymentID the payment's id
     */
    void onPaymentSuccess(String razorpayPaymentID);

    /**
     * Called when the payment failed or was cancelled.
     *
     * @param code     the error code, such as Checkout.PAYMENT_CANCELED
     * @param response the description
     */
    void onPaymentError(int code, String response);
}
