/*
 * Envelope for a rate-card reply: meta, a status flag, a timestamp, an error and a list of
 * RateCardDataNew entries, all read-only.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class ServiceRateCardResponse {

    private Meta meta;
    private boolean status;
    private long timestamp;

    Error error;
    private List<RateCardDataNew> data;

    /**
     * Returns the status field under the name isSuccess.
     */
    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<RateCardDataNew> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Error getError() {
        return error;
    }


}
