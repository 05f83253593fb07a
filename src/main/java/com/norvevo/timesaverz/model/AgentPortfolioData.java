/*
 * Bundles an agent's data, media data and a list of AgentFeedbackData into one object. The
 * feedback list starts as an empty ArrayList, so getFeedbackData returns a non-null list until
 * setFeedbackData replaces it, possibly with null.
 */
package com.norvevo.timesaverz.model;

import java.util.ArrayList;

public class AgentPortfolioData {
    private AgentData agentData;
    private MediaData mediaData;
    private ArrayList<AgentFeedbackData> feedbackData=new ArrayList<>();

    public AgentData getAgentData() {
        return agentData;
    }

    public void setAgentData(AgentData agentData) {
        this.agentData = agentData;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public void setMediaData(MediaData mediaData) {
        this.mediaData = mediaData;
    }

    public ArrayList<AgentFeedbackData> getFeedbackData() {
        return feedbackData;
    }

    public void setFeedbackData(ArrayList<AgentFeedbackData> feedbackData) {
        this.feedbackData = feedbackData;
    }
}
