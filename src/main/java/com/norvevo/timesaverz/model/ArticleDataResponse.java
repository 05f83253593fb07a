/*
 * Groups meta, an ArticleData list, a timestamp and a status flag that isSuccess reports; there
 * are no setters.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class ArticleDataResponse {
    Meta meta;
    List<ArticleData> data;
    long timestamp;
    boolean status;

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<ArticleData> getData() {
        return data;
    }
}
