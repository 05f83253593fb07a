/*
 * Read-only pair of an online payment discount percent and its display text; the int defaults to 0
 * when unset.
 */
package com.norvevo.timesaverz.model;

public class Payment {
    private int onlineDiscountPercent;
    private String onlineDiscountText;

    public int getOnlineDiscountPercent() {
        return this.onlineDiscountPercent;
    }

    public String getOnlineDiscountText() {
        return this.onlineDiscountText;
    }
}
