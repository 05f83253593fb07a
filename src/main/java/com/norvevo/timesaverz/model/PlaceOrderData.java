/*
 * Result of placing an order: transaction ID and amount as Long, job ID as text and a message to
 * show. The Long wrappers are null when unset, and displayMessage has a getter only.
 */
package com.norvevo.timesaverz.model;

public class PlaceOrderData {
    Long transactionID;
    String jobID;
    Long transactionAmount;
    String displayMessage;

    public Long getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(Long transactionID) {
        this.transactionID = transactionID;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public Long getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(Long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }


}
