/*
 * Wraps a social-login reply with a status flag, an error and a SocialLoginItem payload; only the
 * payload can be replaced through a setter.
 */
package com.norvevo.timesaverz.model;

public class SocialLoginResponse {

    Error error;
    boolean status;//status of the response
    private SocialLoginItem data; // Response object

    public SocialLoginItem getData() {
        return data;
    }

    public void setData(SocialLoginItem data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}
