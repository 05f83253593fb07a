package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of getResendOTP (ResendOTPResponse): the new OTP.
 */
public class ResendOTPItem {

    /**
     * The OTP sent again by SMS.
     */
    @Expose
    @SerializedName("otp")
    private String otp;

    /**
     * @return the OTP sent again by SMS.
     */
    public String getOtp() {
        return otp;
    }
}
