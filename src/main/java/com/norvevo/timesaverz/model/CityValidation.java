package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of validateCityJSON (v5/services/addresses/fallback): the served city that a geocoded
 * city name and pin code belong to, or the reason the place is not served.
 */
public class CityValidation {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The served city; null when the place is not served.
     */
    @Expose
    @SerializedName("data")
    private Data data;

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
     * @return the served city; null when the place is not served.
     */
    public Data getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
