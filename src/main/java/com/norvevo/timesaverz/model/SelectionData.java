package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subcategory that can be picked for a comparison (fetchFirstCompareList and
 * fetchSecondCompareList).
 */
public class SelectionData {

    /**
     * The subcategory's id.
     */
    @Expose
    @SerializedName("subcategoryID")
    private int subcategoryID;

    /**
     * The subcategory's name, shown in the picker.
     */
    @Expose
    @SerializedName("subcategoryName")
    private String subcategoryName;

    /**
     * The comparison group the subcategory belongs to.
     */
    @Expose
    @SerializedName("groupID")
    private int groupID;

    /**
     * @return the subcategory's id.
     */
    public int getSubcategoryID() {
        return subcategoryID;
    }

    /**
     * @return the subcategory's name, shown in the picker.
     */
    public String getSubcategoryName() {
        return subcategoryName;
    }

    /**
     * @return the comparison group the subcategory belongs to.
     */
    public int getGroupID() {
        return groupID;
    }
}
