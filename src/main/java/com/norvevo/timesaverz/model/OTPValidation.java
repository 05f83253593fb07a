/*
 * Result of an OTP check holding a status flag, a payload and an error; only data can be set
 * through a method.
 */
package com.norvevo.timesaverz.model;

public class OTPValidation {
    boolean status;
    private OTPData data;

    Error error;

    public OTPData getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }


    public void setData(OTPData data) {
        this.data = data;
    }

}
