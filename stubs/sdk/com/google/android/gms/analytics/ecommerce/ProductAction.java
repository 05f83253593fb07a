/*
 * Stand-in for Google Analytics for Android's enhanced ecommerce
 * (com.google.android.gms.analytics.ecommerce), which needs Google Play services. The action done
 * on the products of a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * A product action (add, remove, purchase...) with its transaction data.
 */
public class ProductAction {

    /** A purchase. */
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new HashMap<>();

    /**
     * Creates an action.
     *
     * @param action the action, such as ACTION_PURCHASE, "add" or "remove"
     */
    public ProductAction(String action) {
        params.put("&pa", action);
    }

    /**
     * Sets the transaction id.
     *
     * @param transactionId the id
     * @return this action
     */
    public ProductAction setTransactionId(String transactionId) {
        params.put("&ti", transactionId);
        return this;
    }

    /**
     * Sets the transaction's revenue.
     *
     * @param revenue the revenue
     * @return this action
     */
    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", String.valueOf(revenue));
        return this;
    }

    /**
     * Sets the coupon used for the transaction.
     *
     * @param couponCode the coupon code
     * @return this action
     */
    public ProductAction setTransactionCouponCode(String couponCode) {
        params.put("&tcc", couponCode);
        return this;
    }

    /**
     * Sets the affiliation of the transaction.
     *
     * @param affiliation the affiliation
     * @return this action
     */
    public ProductAction setTransactionAffiliation(String affiliation) {
        params.put("&ta", affiliation);
        return this;
    }

    /**
     * Returns the action's hit parameters.
     *
     * @return the parameters
     */
    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
