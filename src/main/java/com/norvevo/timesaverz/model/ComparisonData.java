/*
 * Describes a comparison between two subcategories, each given by ID, name and group ID under the
 * One and Two suffixed JSON keys, with the per-parameter rows read from compareData. The IDs are
 * boxed Integers, so a missing key leaves null rather than 0. Only the parameter list can be
 * replaced after parsing.
 */
package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComparisonData {
    @Expose
    @SerializedName("subcategoryIDOne")
    private Integer subcategoryIDOne;

    @Expose
    @SerializedName("subcategoryNameOne")
    private String subcategoryNameOne;

    @Expose
    @SerializedName("groupIDOne")
    private Integer groupIDOne;

    @Expose
    @SerializedName("subcategoryIDTwo")
    private Integer subcategoryIDTwo;

    @Expose
    @SerializedName("subcategoryNameTwo")
    private String subcategoryNameTwo;

    @Expose
    @SerializedName("groupIDTwo")
    private Integer groupIDTwo;

    /**
     * The JSON key compareData maps to parameterData. With no initializer, this list is null when
     * the key is absent.
     */
    @Expose
    @SerializedName("compareData")
    private List<ParameterData> parameterData;

    public Integer getSubcategoryIDOne() {
        return subcategoryIDOne;
    }

    public String getSubcategoryNameOne() {
        return subcategoryNameOne;
    }

    public Integer getGroupIDOne() {
        return groupIDOne;
    }

    public Integer getSubcategoryIDTwo() {
        return subcategoryIDTwo;
    }

    public String getSubcategoryNameTwo() {
        return subcategoryNameTwo;
    }

    public Integer getGroupIDTwo() {
        return groupIDTwo;
    }

    public List<ParameterData> getParameterData() {
        return parameterData;
    }

    public void setParameterData(final List<ParameterData> parameterData) {
        this.parameterData = parameterData;
    }
}
