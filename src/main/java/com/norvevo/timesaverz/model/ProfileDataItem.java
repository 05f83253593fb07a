/*
 * User profile record that can pass between Android components as a Parcel: contact details, name,
 * minute balance, gender, two date strings, avatar, GST number and nested referral data. The
 * public no-argument constructor plus the setters builds one by hand, leaving unset strings null
 * and minutes at 0. The private Parcel constructor, reached only through CREATOR, rebuilds one
 * from the ten values writeToParcel writes, so those two methods must list the fields in the same
 * order and with the same types.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileDataItem implements Parcelable {
    private String userMobileNumber;
    private String userEmailAddress;
    private String userFullName;
    private int userMinutes;
    private String userGender;
    private String userDOB;
    private String userDOA;
    private String userAvatar;
    private String gstNumber;
    /**
     * Nested Parcelable written with writeParcelable, so it may be null and still come back as
     * null.
     */
    private UserReferralDataItem userReferralData;
    public UserReferralDataItem getUserReferralData() {
        return userReferralData;
    }
    public void setUserReferralData(UserReferralDataItem userReferralData) {
        this.userReferralData = userReferralData;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setUserMinutes(int userMinutes) {
        this.userMinutes = userMinutes;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserDOB(String userDOB) {
        this.userDOB = userDOB;
    }

    public void setUserDOA(String userDOA) {
        this.userDOA = userDOA;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserMobileNumber() {
        return userMobileNumber;
    }

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public int getUserMinutes() {
        return userMinutes;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserDOB() {
        return userDOB;
    }

    public String getUserDOA() {
        return userDOA;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten values in a fixed order: mobile, email, name, minutes as an int, gender, DOB,
     * DOA, avatar, GST number, referral data. The Parcel constructor reads them back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userMobileNumber);
        parcel.writeString(userEmailAddress);
        parcel.writeString(userFullName);
        parcel.writeInt(userMinutes);
        parcel.writeString(userGender);
        parcel.writeString(userDOB);
        parcel.writeString(userDOA);
        parcel.writeString(userAvatar);
        parcel.writeString(gstNumber);
        // Passes the flags on unchanged, so the nested item is written in the same write context.
        parcel.writeParcelable(userReferralData, i);
    }

    /**
     * Reads in the exact write order. readParcelable needs UserReferralDataItem's class loader to
     * find that class's CREATOR, and a null written there comes back as null.
     */
    private ProfileDataItem(Parcel in){
        userMobileNumber = in.readString();
        userEmailAddress = in.readString();
        userFullName = in.readString();
        // Read as an int between the strings; reading it with readString instead would throw off
        // every later field.
        userMinutes = in.readInt();
        userGender = in.readString();
        userDOB = in.readString();
        userDOA = in.readString();
        userAvatar = in.readString();
        gstNumber = in.readString();
        userReferralData = in.readParcelable(UserReferralDataItem.class.getClassLoader());
    }


    /**
     * Needed alongside the private Parcel constructor so that code outside the class can create an
     * empty profile and fill it through the setters.
     */
    public ProfileDataItem(){}
    public static final Parcelable.Creator<ProfileDataItem> CREATOR = new Parcelable.Creator<ProfileDataItem>() {
        @Override
        public ProfileDataItem createFromParcel(Parcel parcel) {
            return new ProfileDataItem(parcel);
        }

        @Override
        public ProfileDataItem[] newArray(int i) {
            return new ProfileDataItem[i];
        }
    };
}
