/*
 * Groups jobs into three lists, progress, completed and cancelled, each set and read separately.
 */
package com.norvevo.timesaverz.model;

import java.util.ArrayList;
import java.util.List;

public class JobListDataItem {

    /**
     * All three start as empty ArrayLists, so each getter returns a non-null empty list until a
     * setter replaces it, possibly with null.
     */
    private List<JobData> progress= new ArrayList<>(), completed= new ArrayList<>(), cancelled= new ArrayList<>();

    public void setProgressData(List<JobData> progress) {
        this.progress = progress;
    }

    public List<JobData> getProgressData() {
        return progress;
    }

    public void setCompletedData(List<JobData> completed) {
        this.completed = completed;
    }

    public List<JobData> getCompletedData() {
        return completed;
    }

    public void setCancelledData(List<JobData> cancelled) {
        this.cancelled = cancelled;
    }

    public List<JobData> getCancelledData() {
        return cancelled;
    }
}
