/*
 * Stand-in for the FreeCharge checkout SDK (in.freecharge.checkout.android), a billing service that
 * can't be had here. It answers unpaid: a payment ends in onTransactionCancelled, on the main
 * thread (onErrorOccurred if init was not called). Only test code may switch it to paid with
 * setTestPaid(true); then a payment ends in onTransactionSucceeded with the merchantTxnId and
 * amount of the request.
 */
package in.freecharge.checkout.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.freecharge.checkout.android.commons.FreechargeSdkEnvironment;
import in.freecharge.checkout.android.exception.FreechargeSdkException;
import in.freecharge.checkout.android.handler.FreeChargePaymentCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The FreeCharge checkout.
 */
public final class FreeChargePaymentSdk {

    private static final String TAG = "FreeChargePaymentSdk";

    private static volatile FreechargeSdkEnvironment environment;
    private static volatile boolean testPaid;

    private FreeChargePaymentSdk() {
    }

    /**
     * Sets the SDK up.
     *
     * @param context     the application context
     * @param environment where payments go
     */
    public static void init(Context context, FreechargeSdkEnvironment environment) {
        FreeChargePaymentSdk.environment = environment;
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
     * Starts a payment with its checksummed parameters; the callback hears how it ended.
     *
     * @param activity the activity
     * @param params   the payment's parameters (merchantTxnId, amount, checksum, ...)
     * @param callback told how it ended
     */
    public static void startSafePayment(Activity activity, Map<String, String> params,
                                        final FreeChargePaymentCallback callback) {
        final boolean paid = testPaid;
        final FreechargeSdkEnvironment env = environment;
        final HashMap<String, String> response = new HashMap<>();
        response.put("merchantTxnId", params.get("merchantTxnId"));
        response.put("amount", params.get("amount"));
        Log.i(TAG, env + " payment " + response + (paid ? ": paid (test)" : ": not paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (env == null) {
                    callback.onErrorOccurred(new FreechargeSdkException("FreeChargePaymentSdk.init was not called"));
                } else if (paid) {
                    response.put("status", "COMPLETED");
                    response.put("txnId", UUID.randomUUID().toString());
                    callback.onTransactionSucceeded(response);
                } else {
                    callback.onTransactionCancelled();
                }
            }
        });
    }
}
