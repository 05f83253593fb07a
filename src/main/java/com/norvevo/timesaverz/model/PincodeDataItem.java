package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One area of a city with its pin code (fetchCityArea, CityAreasResponse), offered as the user
 * types an address. Two items are equal when their area ids are, so a probe holding only an area
 * id finds its area with List.indexOf.
 */
public class PincodeDataItem {

    /**
     * The area's id, sent as areaID when an address is saved.
     */
    @Expose
    @SerializedName("areaID")
    private int areaID;

    /**
     * The area's name.
     */
    @Expose
    @SerializedName("areaName")
    private String areaName;

    /**
     * The area's pin code, for example 400050; null when unknown.
     */
    @Expose
    @SerializedName("areaPinCode")
    private Integer areaPinCode;

    /**
     * @return the area's id
     */
    public int getAreaID() {
        return areaID;
    }

    /**
     * @param areaID the area's id
     */
    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    /**
     * @return the area's name
     */
    public String getAreaName() {
        return areaName;
    }

    /**
     * @return the area's pin code; null when unknown
     */
    public Integer getAreaPinCode() {
        return areaPinCode;
    }

    /**
     * Equal when the other object is an area with the same id; name and pin code are not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PincodeDataItem)) {
            return false;
        }
        return areaID == ((PincodeDataItem) other).areaID;
    }

    /**
     * @return the area id, consistent with equals
     */
    @Override
    public int hashCode() {
        return areaID;
    }
}
