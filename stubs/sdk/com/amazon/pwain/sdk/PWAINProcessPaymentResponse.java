/*
 * Stand-in for the Amazon Pay (Pay With Amazon India) SDK (com.amazon.pwain.sdk), a billing service
 * that can't be had here. The outcome of a payment.
 */
package com.amazon.pwain.sdk;

/**
 * The response to a processed payment.
 */
public class PWAINProcessPaymentResponse {

    private final String sellerOrderId;
    private final String orderTotalAmount;
    private final String transactionStatus;

    PWAINProcessPaymentResponse(String sellerOrderId, String orderTotalAmount,
                                String transactionStatus) {
        this.sellerOrderId = sellerOrderId;
        this.orderTotalAmount = orderTotalAmount;
        this.transactionStatus = transactionStatus;
    }

    @Override
    public String toString() {
        return "PWAINProcessPaymentResponse{sellerOrderId=" + sellerOrderId + ", orderTotalAmount="
                + orderTotalAmount + ", transactionStatus=" + transactionStatus + "}";
    }
}
