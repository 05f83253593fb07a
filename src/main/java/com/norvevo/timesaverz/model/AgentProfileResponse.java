package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of getPortfolioSummary (v5/services/portfolio/summary): an agent's profile, media and
 * customer feedback, read by AgentProfileActivity.
 */
public class AgentProfileResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The agent's portfolio; read only when status is true.
     */
    @Expose
    @SerializedName("data")
    private AgentPortfolioData data;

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
     * @return the agent's portfolio; read only when status is true.
     */
    public AgentPortfolioData getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
