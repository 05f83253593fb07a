/*
 * Reply to saving a new address, holding a status string and a user referral code, both readable
 * and writable through accessors.
 */
package com.norvevo.timesaverz.model;

public class SaveNewAddressResponse {

    String status;
    String userReferralCode;

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public void setUserReferralCode (String userReferralCode)
    {
        this.userReferralCode = userReferralCode;
    }

    public String getUserReferralCode ()
    {
        return userReferralCode;
    }

}
