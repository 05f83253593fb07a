/*
 * Result of a social login: the user's data, whether they are already registered, and their saved
 * address list.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class SocialLoginItem {
    UserData userData;
    private boolean isRegistered;
    List<AddressItem> address;

    public boolean getIsRegistered() {
        return isRegistered;
    }

    public void setIsRegistered(boolean registered) {
        isRegistered = registered;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<AddressItem> getAddress() {
        return address;
    }

}
