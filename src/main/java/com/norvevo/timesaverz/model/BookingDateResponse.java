/*
 * Groups meta, a DateData payload, a status flag, a timestamp and an Error; none has a setter, and
 * isSuccess reports the status field.
 */
package com.norvevo.timesaverz.model;

public class BookingDateResponse {
    private Meta meta;
    private DateData data;
    private boolean status;
    private long timestamp;
    Error error;


    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public DateData getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public Error getError() {
        return error;
    }

}
