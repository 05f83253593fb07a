/*
 * Read-only summary of one job for payment: agent, category icon as an int, date and time as text,
 * job ID, service name and total cost as an int.
 */
package com.norvevo.timesaverz.model;

public class PaymentData {
    String agentName;
    int categoryIcon;
    String jobDate;
    int jobID;
    String jobTime;
    String serviceName;
    int totalCost;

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

    public int getTotalCost() {
        return totalCost;
    }
}
