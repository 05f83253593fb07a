/*
 * Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), a billing service that can't be had
 * here. How a transaction ended.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * Told how a Paytm transaction ended.
 */
public interface PaytmPaymentTransactionCallback {

    /**
     * Called when the payment screen failed.
     *
     * @param inErrorMessage the message
     */
    void someUIErrorOccurred(String inErrorMessage);

    /**
     * Called when the payment went through.
     *
     * @param inResponse the gateway's response (STATUS, ORDERID, TXNAMOUNT, ...)
     */
    void onTransactionSuccess(Bundle inResponse);

    /**
     * Called when the payment failed.
     *
     * @param inErrorMessage the message
     * @param inResponse     the gateway's response
     */
    void onTransactionFailure(String inErrorMessage, Bundle inResponse);

    /**
     * Called when there is no network.
     */
    void networkNotAvailable();

    /**
     * Called when the merchant could not be authenticated.
     *
     * @param inErrorMessage the message
     */
    void clientAuthenticationFailed(String inErrorMessage);

    /**
     * Called when the payment page could not be loaded.
     *
     * @param iniErrorCode   the error code
     * @param inErrorMessage the message
     * @param inFailingUrl   the page's URL
     */
    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    /**
     * Called when the user backed out of the payment.
     */
    void onBackPressedCancelTransaction();
}
