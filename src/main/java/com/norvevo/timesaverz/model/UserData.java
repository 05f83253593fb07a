/*
 * Serializable, read-only user record: ID, full name, email, mobile number and a boxed allowCOD
 * flag, with no setters.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;

public class UserData implements Serializable {

    String userID, userFullName,userEmailAddress,userMobileNumber;
    Boolean allowCOD;

    public String getUserMobileNumber() {
        return userMobileNumber;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public String getUserFullName() { return userFullName; }

    /**
     * Returns the allowCOD field; a null there throws when unboxed to boolean.
     */
    public Boolean getUserAllowPayNow() {
        return allowCOD;
    }
}
