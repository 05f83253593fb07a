/*
 * Holds a user's referral code, referred-friends count, a note header and body, and the text to
 * share, all as strings. Gson fills it from JSON, and Parcelable lets it be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the five fields in the same
 * order, and CREATOR connects the two when a parcel is read back.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserReferralDataItem implements Parcelable {
    private String userReferralCode;
    private String friendsReferred;
    private String referralNoteHeader;
    private String referralNoteBody;
    /**
     * Gson reads and writes this field under the JSON key "shareReferralText" instead of the field
     * name, so renaming the Java field does not change the JSON mapping.
     */
    @SerializedName("shareReferralText")
    private String referralText;

    public void setUserReferralCode(String userReferralCode) {
        this.userReferralCode = userReferralCode;
    }

    public void setFriendsReferred(String friendsReferred) {
        this.friendsReferred = friendsReferred;
    }

    public void setReferralNoteHeader(String referralNoteHeader) {
        this.referralNoteHeader = referralNoteHeader;
    }

    public void setReferralNoteBody(String referralNoteBody) {
        this.referralNoteBody = referralNoteBody;
    }

    public String getReferralNoteBody() {
        return referralNoteBody;
    }

    public String getUserReferralCode() {
        return userReferralCode;
    }

    public String getFriendsReferred() {
        return friendsReferred;
    }

    public String getReferralNoteHeader() {
        return referralNoteHeader;
    }

    public String getReferralText() {
        return referralText;
    }

    public void setReferralText(String referralText) {
        this.referralText = referralText;
    }

    /**
     * Reads fields back in the exact order writeToParcel wrote them; Parcel values are positional,
     * so any reordering or added field on one side only puts values into the wrong fields.
     */
    protected UserReferralDataItem(Parcel in) {
        userReferralCode = in.readString();
        friendsReferred = in.readString();
        referralNoteHeader = in.readString();
        referralNoteBody = in.readString();
        referralText = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * createFromParcel delegates to the protected constructor, and newArray gives an empty typed
     * array of the requested size.
     */
    public static final Creator<UserReferralDataItem> CREATOR = new Creator<UserReferralDataItem>() {
        @Override
        public UserReferralDataItem createFromParcel(Parcel in) {
            return new UserReferralDataItem(in);
        }

        @Override
        public UserReferralDataItem[] newArray(int size) {
            return new UserReferralDataItem[size];
        }
    };

    /**
     * Writes the five strings in the order the Parcel constructor reads them; the flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userReferralCode);
        parcel.writeString(friendsReferred);
        parcel.writeString(referralNoteHeader);
        parcel.writeString(referralNoteBody);
        parcel.writeString(referralText);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
