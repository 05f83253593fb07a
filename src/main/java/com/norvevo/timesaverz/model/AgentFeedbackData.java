/*
 * Holds one feedback entry (a float rating, a name and free-text comments) and passes it between
 * Android components as a Parcelable. writeToParcel writes the float and then the two strings, and
 * the Parcel constructor reads them back in that same order. CREATOR hands each incoming Parcel to
 * that constructor, which is the type's only constructor.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AgentFeedbackData implements Parcelable
{
    private float jobRating;
    private String userFullName;
    private String additionalComments;


    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public float getJobRating() {
        return jobRating;
    }

    public void setJobRating(float jobRating) {
        this.jobRating = jobRating;
    }

    /**
     * Reads must mirror writeToParcel field by field, because Parcel values carry no names;
     * swapping two reads would shift every later value into the wrong field.
     */
    protected AgentFeedbackData(Parcel in) {
        jobRating = in.readFloat();
        userFullName = in.readString();
        additionalComments = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(jobRating);
        parcel.writeString(userFullName);
        parcel.writeString(additionalComments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AgentFeedbackData> CREATOR = new Parcelable.Creator<AgentFeedbackData>() {
        @Override
        public AgentFeedbackData createFromParcel(Parcel in) {
            return new AgentFeedbackData(in);
        }

        @Override
        public AgentFeedbackData[] newArray(int size) {
            return new AgentFeedbackData[size];
        }
    };
}
