/*
 * Holds a user's minute count and whether the Android app was rated; both primitives, so unset
 * values read 0 and false.
 */
package com.norvevo.timesaverz.model;

public class UserDataItem {
    int userMinutes;
    boolean isAndroidAppRated;

    public int getUserMinutes() {
        return userMinutes;
    }

    public void setUserMinutes(int userMinutes) {
        this.userMinutes = userMinutes;
    }

    public boolean isAndroidAppRated() {
        return isAndroidAppRated;
    }

    public void setAndroidAppRated(boolean androidAppRated) {
        isAndroidAppRated = androidAppRated;
    }
}
