package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of getMinutesDetails (v5/services/minutes/details): the user's minutes balance,
 * timeline and ways to earn more.
 */
public class MinutesResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The minutes details.
     */
    @Expose
    @SerializedName("data")
    private MinutesItem data;

    /**
     * The server's reason when status is false; null otherwise.
     */
    @Expose
    @SerializedName("error")
    private Error error;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * @return the minutes details.
     */
    public MinutesItem getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
