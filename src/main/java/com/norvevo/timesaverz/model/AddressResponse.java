/*
 * Wraps an address lookup result: a string status, a string error and a list of AddressItem
 * entries, all mutable through setters. It implements Serializable, and setAddressData stores the
 * caller's list reference as given, without copying it.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;
import java.util.List;

public class AddressResponse implements Serializable {

    String status;
    String error;
    List<AddressItem> addressData;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setAddressData(List<AddressItem> addressData) {
        this.addressData = addressData;
    }

    public List<AddressItem> getAddressData() {
        return addressData;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
