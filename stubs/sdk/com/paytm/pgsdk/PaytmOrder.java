/*
 * Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), a billing service that can't be had
 * here. The parameters of an order (ORDER_ID, TXN_AMOUNT, ...).
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * An order to pay.
 */
public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    /**
     * Creates an order.
     *
     * @param requestParamMap the order's parameters
     */
    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<>(requestParamMap);
    }

    Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
