package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of fetchComparisonResult (v5/services/Related/compare): two subcategories compared
 * parameter by parameter.
 */
public class CompareServicesResult {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The compared pair and its rows.
     */
    @Expose
    @SerializedName("data")
    private ComparisonData data;

    /**
     * The server's reason when status is false; null otherwise.
     */
    @Expose
    @SerializedName("error")
    private Error error;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * @return the compared pair and its rows.
     */
    public ComparisonData getComparisonData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
