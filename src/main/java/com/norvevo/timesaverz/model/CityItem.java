/*
 * Represents a city whose ID and name map to the JSON keys cityID and cityName, along with an int
 * icon and a checked flag for selection state.
 */
package com.norvevo.timesaverz.model;

import com.google.gson.annotations.SerializedName;

public class CityItem {

    @SerializedName("cityID")
    String cityID;

    @SerializedName("cityName")
    String cityName;

    int cityIcon;

    boolean isChecked = false;

    public CityItem() {

    }

    /**
     * Leaves isChecked at its initial false; the flag changes only through setIsChecked or direct
     * field access within the package.
     */
    public CityItem(String cityID, String cityName,int cityIcon) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.cityIcon = cityIcon;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityIcon(int cityIcon) {
        this.cityIcon = cityIcon;
    }

    public int getCityIcon() {
        return cityIcon;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean getIsChecked() {
        return isChecked;
    }
}
