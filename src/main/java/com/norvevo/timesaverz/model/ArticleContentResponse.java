/*
 * Groups a response's meta, status flag, timestamp, ArticleContent payload and Error. All are
 * read-only here, and isSuccess simply reports the status field.
 */
package com.norvevo.timesaverz.model;

public class ArticleContentResponse
{

    Meta meta;
    boolean status;
    long timestamp;
    ArticleContent data;
    Error error;

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isSuccess()
    {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public ArticleContent getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
