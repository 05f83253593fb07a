package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of applyCoupon (v5/services/coupons/apply): the cart repriced with a coupon and/or the
 * user's minutes, read by CartViewActivityNew.
 */
public class ApplyCouponResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The repriced cart and the coupon outcome.
     */
    @Expose
    @SerializedName("data")
    private CouponData data;

    /**
     * The server's reason when status is false; null otherwise.
     */
    @Expose
    @SerializedName("error")
    private Error error;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * @return the repriced cart and the coupon outcome.
     */
    public CouponData getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
