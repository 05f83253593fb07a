package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of requestOTP (OTPValidation): the OTP sent to the mobile, and the account behind the
 * mobile exactly as a social login reports it (SocialLoginItem: userData, isRegistered,
 * address).
 */
public class OTPData extends SocialLoginItem {

    /**
     * The 4-digit OTP sent by SMS, compared with what the user types.
     */
    @Expose
    @SerializedName("otp")
    private String otp;

    /**
     * @return the 4-digit OTP sent by SMS, compared with what the user types
     */
    public String getOtp() {
        return otp;
    }
}
