/*
 * A named group of rate-card lines; getRateCardItems returns the items list, which is null when
 * unset.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class RateCardDataNew {
    private String groupName;
    private List<RateCardItem> items;

    public String getGroupName() {
        return groupName;
    }

    public List<RateCardItem> getRateCardItems() {
        return items;
    }
}
