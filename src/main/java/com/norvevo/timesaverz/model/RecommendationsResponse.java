/*
 * Response wrapper with a status, meta data, a recommendations list and a long timestamp;
 * isSuccess simply returns the status flag.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class RecommendationsResponse {
    boolean status;
    Meta meta;
    List<Recommendation> data;
    long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<Recommendation> getData() {
        return data;
    }
}
