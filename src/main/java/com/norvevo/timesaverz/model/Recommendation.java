/*
 * One recommendation naming a supercategory ID, a category ID and a type string; the int IDs
 * default to 0.
 */
package com.norvevo.timesaverz.model;

public class Recommendation {
    int supercategoryID;
    int categoryID;
    String type;

    public int getSupercategoryID() {
        return supercategoryID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getType() {
        return type;
    }
}
