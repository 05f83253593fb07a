/*
 * Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), a billing service that can't be had
 * here. It answers unpaid: a transaction ends in onBackPressedCancelTransaction, on the main
 * thread. Only test code may switch it to paid with setTestPaid(true); then a transaction ends in
 * onTransactionSuccess with the order's ORDERID and TXNAMOUNT.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * The Paytm payment gateway.
 */
public final class PaytmPGService {

    private static final String TAG = "PaytmPGService";

    private static volatile boolean testPaid;

    private final boolean staging;
    private PaytmOrder order;
    private PaytmMerchant merchant;

    private PaytmPGService(boolean staging) {
        this.staging = staging;
    }

    /**
     * Returns the staging gateway.
     *
     * @return the service
     */
    public static PaytmPGService getStagingService() {
        return new PaytmPGService(true);
    }

    /**
     * Returns the production gateway.
     *
     * @return the service
     */
    public static PaytmPGService getProductionService() {
        return new PaytmPGService(false);
    }

    /**
     * For tests only: makes the following transactions paid (true) or unpaid (false, the default).
     *
     * @param paid whether transactions are paid
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * Sets the transaction up.
     *
     * @param order       the order
     * @param merchant    the merchant's checksum URLs
     * @param certificate the client certificate, may be null
     */
    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant,
                                        PaytmClientCertificate certificate) {
        this.order = order;
        this.merchant = merchant;
    }

    /**
     * Starts the transaction set up by initialize; the callback hears how it ended.
     *
     * @param context        the context
     * @param hideHeader     whether to hide the page header
     * @param sendAllChecksumResponseParametersToPGServer whether to send all checksum parameters
     * @param callback       told how it ended
     */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
                                                     boolean sendAllChecksumResponseParametersToPGServer,
                                                     final PaytmPaymentTransactionCallback callback) {
        final boolean paid = testPaid;
        final Bundle response = new Bundle();
        if (order != null) {
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
            response.putString("MID", order.getRequestParamMap().get("MID"));
        }
        Log.i(TAG, (staging ? "staging" : "production") + " transaction " + response + " " + merchant
                + (paid ? ": paid (test)" : ": not paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    response.putString("STATUS", "TXN_SUCCESS");
                    response.putString("RESPCODE", "01");
                    response.putString("TXNID", UUID.randomUUID().toString());
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onBackPressedCancelTransaction();
                }
            }
        });
    }
}
