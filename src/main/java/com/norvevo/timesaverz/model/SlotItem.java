/*
 * Time slot with display text, an integer slot value and a fixed-time string.
 */
package com.norvevo.timesaverz.model;

public class SlotItem {
    String formattedSlot;
    int actualSlot;
    String actualFixedTime;

    public String getFormattedSlot() {
        return formattedSlot;
    }

    public int getActualSlot() {
        return actualSlot;
    }

    public String getActualFixedTime() {
        return actualFixedTime;
    }

    /**
     * Slots are equal when their formattedSlot texts match ignoring case, so "10 AM" equals "10
     * am" whatever actualSlot or actualFixedTime hold; this slot's formattedSlot must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SlotItem) {
            return formattedSlot.equalsIgnoreCase(((SlotItem) obj).formattedSlot);
        }
        return false;
    }
}
