package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of fetchUserJobsData (v5/services/dashboard/status): the user's bookings, split into
 * ongoing, completed and cancelled.
 */
public class MyBookingsResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The three booking lists.
     */
    @Expose
    @SerializedName("data")
    private JobListDataItem data;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * @return the three booking lists.
     */
    public JobListDataItem getData() {
        return data;
    }
}
