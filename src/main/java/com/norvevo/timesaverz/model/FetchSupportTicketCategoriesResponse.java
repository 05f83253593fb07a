package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of fetchSupportTicketsCategories (v5/services/support/categories): the ticket
 * categories offered on the new-ticket screen.
 */
public class FetchSupportTicketCategoriesResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The categories. Gson fills it with a mutable list, so the caller can insert its placeholder.
     */
    @Expose
    @SerializedName("data")
    private List<SupportTicketCategoriesItem> data;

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
     * @return the categories. Gson fills it with a mutable list, so the caller can insert its placeholder.
     */
    public List<SupportTicketCategoriesItem> getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
