/*
 * Stand-in for the Razorpay checkout SDK (com.razorpay), a billing service that can't be had here.
 * It answers unpaid: the activity, if it is a PaymentResultListener, gets
 * onPaymentError(PAYMENT_CANCELED, ...) on the main thread. Only test code may switch it to paid
 * with setTestPaid(true); then it gets onPaymentSuccess with a new payment id.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Razorpay checkout.
 */
public class Checkout {

    /** The user cancelled the payment. */
    public static final int PAYMENT_CANCELED = 0;
    /** The checkout options were invalid. */
    public static final int INVALID_OPTIONS = 3;

    private static final String TAG = "Checkout";

    private static volatile boolean testPaid;

    /**
     * For tests only: makes the following payments paid (true) or unpaid (false, the default).
     *
     * @param paid whether payments are paid
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * Opens checkout; the activity hears how it ended through PaymentResultListener.
     *
     * @param activity the activity, a PaymentResultListener
     * @param options  the checkout options (amount in paise, currency, prefill, notes...)
     */
    public void open(Activity activity, JSONObject options) {
        final boolean paid = testPaid;
        final boolean valid = options != null && options.has("amount");
        Log.i(TAG, "checkout " + options + (paid ? ": paid (test)" : ": not paid"));
        if (!(activity instanceof PaymentResultListener)) {
            Log.e(TAG, "the activity is not a PaymentResultListener; the result is lost");
            return;
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onPaymentError(INVALID_OPTIONS, "Field amount is required");
                } else if (paid) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString()
                            .replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user");
                }
            }
        });
    }
}
