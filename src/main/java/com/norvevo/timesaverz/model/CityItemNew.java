package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A served city: its numeric id and name. The city screens build the list of known cities from
 * these to match a geocoded locality by name.
 */
public class CityItemNew {

    /**
     * The city's id, as stored in the cityID preference.
     */
    @Expose
    @SerializedName("cityID")
    private int cityID;

    /**
     * The city's name.
     */
    @Expose
    @SerializedName("cityName")
    private String cityName;

    /**
     * Creates an empty city, as Gson does before filling it.
     */
    public CityItemNew() {
    }

    /**
     * @param cityID   the city's id
     * @param cityName the city's name
     */
    public CityItemNew(int cityID, String cityName) {
        this.cityID = cityID;
        this.cityName = cityName;
    }

    /**
     * @return the city's id
     */
    public int getCityID() {
        return cityID;
    }

    /**
     * @return the city's name
     */
    public String getCityName() {
        return cityName;
    }
}
