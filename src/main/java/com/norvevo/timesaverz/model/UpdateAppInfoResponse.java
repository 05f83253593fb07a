/*
 * Read-only response envelope holding a status flag, a Meta, an UpdateAppInfoData payload and a
 * timestamp, each null when absent.
 */
package com.norvevo.timesaverz.model;

public class UpdateAppInfoResponse {

    Boolean status;
    Meta meta;
    UpdateAppInfoData data;
    Long timestamp;

    public Boolean getStatus() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public UpdateAppInfoData getData() {
        return data;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
