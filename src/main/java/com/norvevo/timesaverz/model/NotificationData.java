/*
 * Wraps a success flag and a list of promotions. Java serialization of it also serializes each
 * Notification, and the list is null until setData is called.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;
import java.util.List;

public class NotificationData implements Serializable {
    boolean status;
    List<Notification> data;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setData(List<Notification> data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public List<Notification> getData() {
        return data;
    }

}
