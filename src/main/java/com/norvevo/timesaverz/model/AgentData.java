package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The agent part of an agent's portfolio: name, bio and job statistics.
 */
public class AgentData {

    /**
     * The agent's name.
     */
    @Expose
    @SerializedName("agentName")
    private String agentName;

    /**
     * A short text about the agent.
     */
    @Expose
    @SerializedName("agentBio")
    private String agentBio;

    /**
     * Jobs the agent has done.
     */
    @Expose
    @SerializedName("totalOrders")
    private int totalOrders;

    /**
     * The agent's average rating.
     */
    @Expose
    @SerializedName("averageRating")
    private float averageRating;

    /**
     * Jobs rated five stars.
     */
    @Expose
    @SerializedName("totalFullRatings")
    private int totalFullRatings;

    /**
     * @return the agent's name.
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * @return a short text about the agent.
     */
    public String getAgentBio() {
        return agentBio;
    }

    /**
     * @return jobs the agent has done.
     */
    public int getTotalOrders() {
        return totalOrders;
    }

    /**
     * @return the agent's average rating.
     */
    public float getAverageRating() {
        return averageRating;
    }

    /**
     * @return jobs rated five stars.
     */
    public int getTotalFullRatings() {
        return totalFullRatings;
    }
}
