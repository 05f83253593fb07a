/*
 * Holds a redeemed-coupon result: a minute count and a display message, set and read through plain
 * accessors.
 */
package com.norvevo.timesaverz.model;

public class RedeemCouponItem {

    private int userMinutes;
    private String displayMessage;

    public int getUserMinutes() {
        return userMinutes;
    }

    public void setUserMinutes(int userMinutes) {
        this.userMinutes = userMinutes;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    /**
     * Writes displayMessage, despite its shorter name.
     */
    public void setMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
