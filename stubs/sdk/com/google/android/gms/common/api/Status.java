/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. A status code with an optional message; Parcelable so that it can travel
 * in a broadcast's extras (SmsRetriever.EXTRA_STATUS).
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The status of a Google API call.
 */
public final class Status implements Result, Parcelable {

    /** Creates Status objects from a Parcel. */
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int statusCode;
    private final String statusMessage;

    /**
     * Creates a status with a code and no message.
     *
     * @param statusCode one of the CommonStatusCodes values
     */
    public Status(int statusCode) {
        this(statusCode, null);
    }

    /**
     * Creates a status with a code and a message.
     *
     * @param statusCode    one of the CommonStatusCodes values
     * @param statusMessage the message, may be null
     */
    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * Returns the status code.
     *
     * @return the code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns whether the call succeeded.
     *
     * @return true for SUCCESS
     */
    public boolean isSuccess() {
        return statusCode == CommonStatusCodes.SUCCESS;
    }

    /**
     * Starts the resolution of this status. The stand-in's statuses carry no resolution, so, as
     * the real API does for such a status, this does nothing.
     *
     * @param activity    the activity to start the resolution from
     * @param requestCode the request code of the result
     * @throws IntentSender.SendIntentException if the resolution could not be started
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // No resolution to start.
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
