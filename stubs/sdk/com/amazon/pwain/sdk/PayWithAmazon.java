/*
 * Stand-in for the Amazon Pay (Pay With Amazon India) SDK (com.amazon.pwain.sdk), a billing service
 * that can't be had here. It answers unpaid: a payment ends in onCancel, on the main thread. Only
 * test code may switch it to paid with setTestPaid(true); then a payment ends in onPaymentSuccess.
 */
package com.amazon.pwain.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Amazon Pay.
 */
public final class PayWithAmazon {

    private static final String TAG = "PayWithAmazon";

    private static volatile boolean testPaid;

    private PayWithAmazon() {
    }

    /**
     * For tests only: makes the following payments paid (true) or unpaid (false, the default).
     *
     * @param paid whether payments are paid
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * Processes a payment; the callback hears how it ended.
     *
     * @param merchantBackend   the merchant's backend with the order's options
     * @param activity          the activity paying
     * @param callback          told how it ended
     * @param responseProcessor the app's handler of the browser's redirect (any object; unused by
     *                          the stand-in, which has no browser step)
     * @param intent            the intent of the paying activity
     */
    public static void processPayment(final PWAINMerchantBackend merchantBackend, Activity activity,
                                      final PWAINCallback callback, Object responseProcessor,
                                      Intent intent) {
        final boolean paid = testPaid;
        Log.i(TAG, "payment " + merchantBackend + (paid ? ": paid (test)" : ": not paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onPaymentSuccess(new PWAINProcessPaymentResponse(
                            merchantBackend.getOption("sellerOrderId"),
                            merchantBackend.getOption("orderTotalAmount"), "SUCCESS"));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
