/*
 * Serializable order request that gathers the customer's identity and contact details, the job's
 * area, city and address, the booking source, the transaction mode, whether minutes are applied,
 * the final amount, a gift card ID, nine UTM attribution strings and the cart items. It is a plain
 * bean: each field has a getter and setter, and nothing validates or links the fields, so
 * finalAmount, for example, is not derived from cartItems here. Java serialization of an order
 * also serializes the cart list, so each CartItem in it must be serializable too.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;
import java.util.List;

public class OrderData implements Serializable {
    private String userID;
    private String userFullName;
    private String userEmailAddress;
    private String userMobileNumber;
    /**
     * The Integer wrappers for IDs and amounts stay null until set, so unboxing them without a
     * null check throws NullPointerException.
     */
    private Integer areaID;

    private Integer cityID;
    private String jobAddress;
    private String jobBookedFrom;
    private String transactionMode;
    /**
     * A primitive flag, so an order that never sets it reads as false.
     */
    private boolean minutesUsed;

    private Integer finalAmount;
    /**
     * The nine UTM fields start as empty strings, so their getters return "" rather than null
     * unless a setter is given null.
     */
    private String utm_source = "";
    private String utm_medium = "";
    private String utm_term = "";
    private String utm_campaign = "";
    private String utm_creative = "";
    private String utm_device = "";
    private String utm_content = "";
    private String utm_adgroup = "";
    private String utm_placement = "";
    /**
     * Null until setCartItems is called. The setter keeps the caller's list itself, so later
     * changes to that list show up in this order.
     */
    private List<CartItem> cartItems;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }

    public String getUserMobileNumber() {
        return userMobileNumber;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
    }

    public Integer getAreaID() {
        return areaID;
    }

    public void setAreaID(Integer areaID) {
        this.areaID = areaID;
    }

    public Integer getCityID() {
        return cityID;
    }

    public void setCityID(Integer cityID) {
        this.cityID = cityID;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public String getJobBookedFrom() {
        return jobBookedFrom;
    }

    public void setJobBookedFrom(String jobBookedFrom) {
        this.jobBookedFrom = jobBookedFrom;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public Integer getFinalAmount() {
        return finalAmount;
    }

    /**
     * Stored as given; no rounding or check against the cart happens here.
     */
    public void setFinalAmount(Integer finalAmount) {
        this.finalAmount = finalAmount;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getUtm_term() {
        return utm_term;
    }

    public void setUtm_term(String utm_term) {
        this.utm_term = utm_term;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public String getUtm_creative() {
        return utm_creative;
    }

    public void setUtm_creative(String utm_creative) {
        this.utm_creative = utm_creative;
    }

    public String getUtm_device() {
        return utm_device;
    }

    public void setUtm_device(String utm_device) {
        this.utm_device = utm_device;
    }

    public String getUtm_content() {
        return utm_content;
    }

    public void setUtm_content(String utm_content) {
        this.utm_content = utm_content;
    }

    public String getUtm_adgroup() {
        return utm_adgroup;
    }

    public void setUtm_adgroup(String utm_adgroup) {
        this.utm_adgroup = utm_adgroup;
    }

    public String getUtm_placement() {
        return utm_placement;
    }

    public void setUtm_placement(String utm_placement) {
        this.utm_placement = utm_placement;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    /**
     * Declared after the accessors but an ordinary field; like the other wrappers, it is null when
     * no gift card was set.
     */
    private Integer giftCardID;

    public Integer getGiftCardID() {
        return giftCardID;
    }

    public void setGiftCardID(Integer giftCardID) {
        this.giftCardID = giftCardID;
    }

    public boolean isMinutesUsed() {
        return minutesUsed;
    }

    public void setMinutesUsed(boolean minutesUsed) {
        this.minutesUsed = minutesUsed;
    }
}
