package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of fetchOrders (v5/services/dashboard/alljobs): the user's orders that a support
 * ticket can be raised about.
 */
public class FetchOrdersResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The orders, newest first; may be empty.
     */
    @Expose
    @SerializedName("data")
    private List<FetchOrderItem> data;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * @return the orders, newest first; may be empty.
     */
    public List<FetchOrderItem> getData() {
        return data;
    }
}
