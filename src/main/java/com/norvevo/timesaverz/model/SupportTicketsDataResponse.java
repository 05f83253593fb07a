package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of fetchSupportTickets (v5/services/support/tickets): the user's support tickets.
 */
public class SupportTicketsDataResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The tickets; may be empty.
     */
    @Expose
    @SerializedName("data")
    private List<TicketsData> data;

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
     * @return the tickets; may be empty.
     */
    public List<TicketsData> getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
