/*
 * One rate-card line with a name and a cost, both text; the constructor starts both as empty
 * strings, not null.
 */
package com.norvevo.timesaverz.model;

public class RateCardItem {
    private String itemName;
    private String itemCost;

    public RateCardItem() {
        itemName = "";
        itemCost = "";
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemCost() {
        return itemCost;
    }


}
