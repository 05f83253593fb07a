/*
 * Wraps a resend-OTP reply: a status flag, an error object and a ResendOTPItem payload; only the
 * payload has a setter.
 */
package com.norvevo.timesaverz.model;

public class ResendOTPResponse {

    Error error;
    boolean status;//status of the response
    private ResendOTPItem data; // Response object

    public ResendOTPItem getData() {
        return data;
    }

    public void setData(ResendOTPItem data) {
        this.data = data;
    }

    public Error getError() {
        return error;
    }

    public boolean isStatus() {
        return status;
    }
}
