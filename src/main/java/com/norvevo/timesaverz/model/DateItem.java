/*
 * Describes one date option with formatted, humanized and actual date strings, its SlotItem list
 * and a surge factor, read through getters only; equality depends on actualDate alone.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class DateItem {

    String formattedDate, humanizedDate, actualDate;
    List<SlotItem> slots;
    double surgeFactor;

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getHumanizedDate() {
        return humanizedDate;
    }

    public String getActualDate() {
        return actualDate;
    }

    public double getSurgeFactor() {
        return surgeFactor;
    }

    public List<SlotItem> getSlots() {
        return slots;
    }

    /**
     * Matching ignores slots, surge factor and the display strings, so List.contains finds an
     * entry whose actualDate differs only in letter case.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof DateItem && actualDate.equalsIgnoreCase(((DateItem) object).actualDate);

    }
}
