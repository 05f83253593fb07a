/*
 * Wraps the result of a service comparison request: a status flag and a list of SelectionData read
 * from the "data" key. The list starts empty, so it stays non-null unless replaced.
 */
package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CompareServicesResponse {

    @Expose
    @SerializedName("data")
    private List<SelectionData> selectionData = new ArrayList<>();

    @Expose
    @SerializedName("status")
    private Boolean status;

    private Meta meta;

    /**
     * Returns the boxed status, which is null when the key was absent; a caller that unboxes it
     * must handle that case.
     */
    public Boolean isSuccess() {
        return status;
    }

    public void setStatus(final Boolean status) {
        this.status = status;
    }

    public List<SelectionData> getSelectionData() {
        return selectionData;
    }

    public void setSelectionData(final List<SelectionData> selectionData) {
        this.selectionData = selectionData;
    }

}
