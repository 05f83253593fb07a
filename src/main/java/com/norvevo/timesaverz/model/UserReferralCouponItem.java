package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of getUserReferralData (UserReferralResponse): the user's referral coupon and the
 * texts of the referral screen.
 */
public class UserReferralCouponItem {

    /**
     * The coupon code to share; null when the user has none.
     */
    @Expose
    @SerializedName("referralCouponName")
    private String referralCouponName;

    /**
     * The screen's heading.
     */
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The screen's paragraph.
     */
    @Expose
    @SerializedName("body")
    private String body;

    /**
     * @return the coupon code to share; null when the user has none.
     */
    public String getReferralCouponName() {
        return referralCouponName;
    }

    /**
     * @return the screen's heading.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the screen's paragraph.
     */
    public String getBody() {
        return body;
    }
}
