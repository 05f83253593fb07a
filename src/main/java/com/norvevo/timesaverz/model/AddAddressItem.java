/*
 * Carries the result of adding an address: the new address ID as a nullable Integer and a message
 * string, both freely settable.
 */
package com.norvevo.timesaverz.model;

public class AddAddressItem {
    private Integer addressID;
    private String message;

    public Integer getAddressID() {
        return addressID;
    }

    public void setAddressID(Integer addressID) {
        this.addressID = addressID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
