/*
 * Read-only transaction ID and amount as boxed Longs, so either is null when never filled.
 */
package com.norvevo.timesaverz.model;

public class TransactionData {
    Long transactionID;
    Long transactionAmount;

    public Long getTransactionID() {
        return transactionID;
    }

    public Long getTransactionAmount() {
        return transactionAmount;
    }
}
