/*
 * Envelope for a review list reply: meta, status, timestamp and error, plus the ReviewItem list
 * from getData; isSuccess returns the status field.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class ServiceReviewResponse {

    private Meta meta;
    private boolean status;
    private long timestamp;

    Error error;
    private List<ReviewItem> data;

    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<ReviewItem> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Error getError() {
        return error;
    }
}
