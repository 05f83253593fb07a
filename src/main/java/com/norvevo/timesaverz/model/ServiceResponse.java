/*
 * Envelope for the service catalogue reply, pairing meta, a status flag and a timestamp with the
 * ServiceObject payload returned by getData.
 */
package com.norvevo.timesaverz.model;

public class ServiceResponse {
    Meta meta;
    boolean status;
    long timestamp;

    ServiceObject data;

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public ServiceObject getData() {
        return data;
    }

}
