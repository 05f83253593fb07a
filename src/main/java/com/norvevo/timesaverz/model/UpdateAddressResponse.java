/*
 * Wraps one string payload, null until set, with a getter and setter.
 */
package com.norvevo.timesaverz.model;

public class UpdateAddressResponse {
    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
