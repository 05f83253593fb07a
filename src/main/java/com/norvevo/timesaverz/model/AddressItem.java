/*
 * Holds one address record: its ID, a user area ID, the address as entered and a formatted form of
 * it, each with a plain getter and setter. The IDs are Integer rather than int, so an unset ID
 * reads as null, and unboxing that into an int would throw.
 */
package com.norvevo.timesaverz.model;

public class AddressItem {
    private Integer addressID;
    private Integer userAreaID;
    private String userAddress;
    private String formattedAddress;

    public Integer getAddressID() {
        return addressID;
    }

    public void setAddressID(Integer addressID) {
        this.addressID = addressID;
    }

    public Integer getUserAreaID() {
        return userAreaID;
    }

    public void setUserAreaID(Integer userAreaID) {
        this.userAreaID = userAreaID;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }
}
