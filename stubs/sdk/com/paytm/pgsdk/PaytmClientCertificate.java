/*
 * Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), a billing service that can't be had
 * here. The client certificate of a transaction; the app passes none (null), and the stand-in
 * needs none.
 */
package com.paytm.pgsdk;

/**
 * A client certificate for the payment gateway.
 */
public class PaytmClientCertificate {
}
