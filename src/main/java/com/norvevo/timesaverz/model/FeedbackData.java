/*
 * Read-only bundle of a job's ID, date, time, agent name, service name and category icon number;
 * being Serializable, it can travel as a single Intent or Bundle extra.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;

public class FeedbackData implements Serializable {

    String  jobDate, agentName, serviceName, jobTime;
    int jobID, categoryIcon;

    public int getJobID() {
        return jobID;
    }

    public String getJobDate() {
        return jobDate;
    }

    public String getAgentName() {
        return agentName;
    }

    public int getCategoryIcon() {
        return categoryIcon;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getJobTime() {
        return jobTime;
    }
}
