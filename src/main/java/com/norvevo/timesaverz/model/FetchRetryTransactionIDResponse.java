/*
 * Holds a status flag exposed as isSuccess, a Meta with total and count, a TransactionData
 * payload, a timestamp and an Error object, with getters and no setters.
 */
package com.norvevo.timesaverz.model;

public class FetchRetryTransactionIDResponse {

    private boolean  status;
    private Meta meta;
    private TransactionData data;
    private long timestamp;
    Error error;

    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public TransactionData getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Error getError() {
        return error;
    }
}
