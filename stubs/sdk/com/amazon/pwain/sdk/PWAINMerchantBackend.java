/*
 * Stand-in for the Amazon Pay (Pay With Amazon India) SDK (com.amazon.pwain.sdk), a billing service
 * that can't be had here. The merchant's signing and verification endpoints with the order's
 * options.
 */
package com.amazon.pwain.sdk;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The merchant backend that signs the payment request and verifies the response.
 */
public class PWAINMerchantBackend {

    /**
     * The HTTP method of the backend calls.
     */
    public enum RequestMethod {
        /** HTTP GET. */
        GET,
        /** HTTP POST. */
        POST
    }

    private final Uri signUrl;
    private final Map<String, String> options;
    private final Uri verifyUrl;
    private final RequestMethod method;

    /**
     * Creates the backend.
     *
     * @param signUrl   where the payment request is signed
     * @param options   the order's options (orderTotalAmount, sellerOrderId, ...)
     * @param verifyUrl where the response's signature is verified
     * @param method    the HTTP method
     */
    public PWAINMerchantBackend(Uri signUrl, Map<String, String> options, Uri verifyUrl,
                                RequestMethod method) {
        this.signUrl = signUrl;
        this.options = new HashMap<>(options);
        this.verifyUrl = verifyUrl;
        this.method = method;
    }

    String getOption(String name) {
        return options.get(name);
    }

    @Override
    public String toString() {
        return "PWAINMerchantBackend{" + method + " " + signUrl + ", " + verifyUrl + ", " + options + "}";
    }
}
