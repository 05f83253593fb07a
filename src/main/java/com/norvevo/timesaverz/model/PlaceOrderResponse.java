package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of placeOrder (v5/services/booking/order): the order's jobs and transaction, or the
 * reason it was refused.
 */
public class PlaceOrderResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The placed order; read only when status is true.
     */
    @Expose
    @SerializedName("data")
    private PlaceOrderData data;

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
     * @return the placed order; read only when status is true.
     */
    public PlaceOrderData getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
