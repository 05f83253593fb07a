/*
 * Response with an UpdateProfileItem payload, a status flag and an error object; status reads
 * false when unset, the others null.
 */
package com.norvevo.timesaverz.model;

public class UpdateProfileResponse {

    Error error;
    private UpdateProfileItem data;
    boolean status;

    public UpdateProfileItem getData() {
        return data;
    }

    public void setData(UpdateProfileItem data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}
