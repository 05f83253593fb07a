/*
 * Serializable description of one coupon offer: titles, service name, details, ID and name, a flat
 * discount amount, a discount percent, a minimum-amount rule and an expiry date kept as a string.
 * Each field has a plain getter and setter with no validation, so nothing here links the amount
 * and percent fields or checks the expiry format.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;

public class OfferItem implements Serializable {
    String couponOfferTitle;
    String serviceName;
    String couponOfferDetails;
    String couponID;
    String couponName;
    /**
     * Int fields default to 0 when never set, so a zero amount or percent can't be told apart from
     * an unset one.
     */
    int couponDiscountAmount;
    int couponDiscountPercent;
    /**
     * Kept as an int with no check; zero or negative values pass through unchanged.
     */
    int couponMinimumAmountRule;
    String couponCustomTitle;
    /**
     * Stored as raw text with no parsing, so its format is whatever the producer supplied.
     */
    String couponExpiryDate;

    public void setCouponMinimumAmountRule(int couponMinimumAmountRule) {
        this.couponMinimumAmountRule = couponMinimumAmountRule;
    }

    public int getCouponMinimumAmountRule() {
        return couponMinimumAmountRule;
    }

    public void setCouponDiscountPercent(int couponDiscountPercent) {
        this.couponDiscountPercent = couponDiscountPercent;
    }

    public void setCouponDiscountAmount(int couponDiscountAmount) {
        this.couponDiscountAmount = couponDiscountAmount;
    }

    public void setCouponCustomTitle(String couponCustomTitle) {
        this.couponCustomTitle = couponCustomTitle;
    }

    public void setCouponExpiryDate(String couponExpiryDate) {
        this.couponExpiryDate = couponExpiryDate;
    }

    public int getCouponDiscountPercent() {
        return couponDiscountPercent;
    }

    public int getCouponDiscountAmount() {
        return couponDiscountAmount;
    }

    public String getCouponCustomTitle() {
        return couponCustomTitle;
    }

    public String getCouponExpiryDate() {
        return couponExpiryDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponOfferDetails() {
        return couponOfferDetails;
    }

    public void setCouponOfferDetails(String couponOfferDetails) {
        this.couponOfferDetails = couponOfferDetails;
    }

    public String getCouponOfferTitle() {
        return couponOfferTitle;
    }

    public void setCouponOfferTitle(String couponOfferTitle) {
        this.couponOfferTitle = couponOfferTitle;
    }

}
