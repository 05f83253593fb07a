/*
 * Carries the outcome of a rescheduled job as four text values: the job date, a formatted date,
 * the job time in hours and a message, each with a getter and setter.
 */
package com.norvevo.timesaverz.model;

public class RescheduleResponseItem {
    /**
     * All four fields are package-private Strings, so classes in this package can also set them
     * directly.
     */
    String jobDate,formattedDate, jobTimeHours, rescheduledMessage;

    public String getRescheduledMessage() {
        return rescheduledMessage;
    }

    public void setRescheduledMessage(String rescheduledMessage) {
        this.rescheduledMessage = rescheduledMessage;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getJobTimeHours() {
        return jobTimeHours;
    }

    public void setJobTimeHours(String jobTimeHours) {
        this.jobTimeHours = jobTimeHours;
    }
}
