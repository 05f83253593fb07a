/*
 * Holds the totals returned after a coupon is applied: actual cost, total cost, discount, a
 * display message, a gift card ID, an applied flag, total minutes and the resulting cart items. No
 * relation between the amounts is computed here; each value is stored as received or set.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class CouponData {

    /**
     * Cost fields and giftCardID are boxed Integers, so each can be null when no value was
     * supplied, and callers that unboxed them would throw.
     */
    Integer actualCost;

    List<CartItem> cartItems;

    Integer totalCost;

    Integer totalDiscount;

    String displayMessage;

    Integer giftCardID;

    /**
     * Primitive, so the flag defaults to false when unset.
     */
    boolean couponAppliedFlag;

    /**
     * Primitive, so totalMinutes is 0 rather than null when no value was supplied.
     */
    int totalMinutes;

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(final List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public Integer getActualCost() {
        return actualCost;
    }

    public void setActualCost(final Integer actualCost) {
        this.actualCost = actualCost;
    }

    public Integer getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(final Integer totalCost) {
        this.totalCost = totalCost;
    }

    public Integer getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(final Integer totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(final String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public Integer getGiftCardID() {
        return giftCardID;
    }

    public void setGiftCardID(final Integer giftCardID) {
        this.giftCardID = giftCardID;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public void setTotalMinutes(final int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public boolean isCouponAppliedFlag() {
        return couponAppliedFlag;
    }

    public void setCouponAppliedFlag(final boolean couponAppliedFlag) {
        this.couponAppliedFlag = couponAppliedFlag;
    }
}
