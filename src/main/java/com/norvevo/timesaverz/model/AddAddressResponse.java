/*
 * Groups a boolean status, an Error and an AddAddressItem payload; status and error have no
 * setters here, so their values are set outside these accessors.
 */
package com.norvevo.timesaverz.model;

public class AddAddressResponse {

    boolean status;
    Error error;
    AddAddressItem data;

    public void setData() {
        this.data = data;
    }

    public AddAddressItem getData() {
        return this.data;
    }

    public boolean isStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}
