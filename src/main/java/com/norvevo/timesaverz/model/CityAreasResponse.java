/*
 * Holds a response listing PincodeDataItem entries with a status flag and an Error; data starts as
 * an empty list, so it is non-null unless replaced.
 */
package com.norvevo.timesaverz.model;

import java.util.ArrayList;
import java.util.List;

public class CityAreasResponse {

    private List<PincodeDataItem> data = new ArrayList<>();

    boolean status;

    Error error;

    public List<PincodeDataItem> getData() {
        return data;
    }

    public void setData(List<PincodeDataItem> data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

}
