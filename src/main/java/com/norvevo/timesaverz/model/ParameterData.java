/*
 * Named parameter with two string values. Gson maps the JSON key "name" onto parameterName, while
 * valueOne and valueTwo use their own field names and have getters only.
 */
package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParameterData {
    @Expose
    @SerializedName("name")
    private String parameterName;

    private String valueOne;
    private String valueTwo;


    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValueOne() {
        return valueOne;
    }


    public String getValueTwo() {
        return valueTwo;
    }


}
