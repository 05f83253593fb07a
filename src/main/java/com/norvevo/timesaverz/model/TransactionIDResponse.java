/*
 * Holds a status and a transaction ID, both as strings. Declared together, both fields are
 * package-private and start as null.
 */
package com.norvevo.timesaverz.model;

public class TransactionIDResponse {

    String status,transactionID;


    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getTransactionID() {
        return transactionID;
    }
}
