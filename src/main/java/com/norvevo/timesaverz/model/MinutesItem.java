/*
 * Holds a user's minute balance plus two lists, a timeline of minute events and ways to earn
 * minutes, and moves them across Android Parcels. writeToParcel and the Parcel constructor must
 * keep the same order: the int, then the timeline list, then the earn list. CREATOR is the only
 * way shown to build an instance, since the sole constructor is protected.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MinutesItem implements Parcelable {
    private int userMinutes;
    private ArrayList<MinutesTimelineItem> minutesTimeline = new ArrayList<>();
    private ArrayList<HowToEarnMinuteItem> howToEarnMinutes = new ArrayList<>();

    /**
     * Field initializers run first, then createTypedArrayList replaces both lists; it returns null
     * for a list that was written as null.
     */
    protected MinutesItem(Parcel in) {
        userMinutes = in.readInt();
        minutesTimeline = in.createTypedArrayList(MinutesTimelineItem.CREATOR);
        howToEarnMinutes = in.createTypedArrayList(HowToEarnMinuteItem.CREATOR);
    }

    public static final Creator<MinutesItem> CREATOR = new Creator<MinutesItem>() {
        @Override
        public MinutesItem createFromParcel(Parcel in) {
            return new MinutesItem(in);
        }

        @Override
        public MinutesItem[] newArray(int size) {
            return new MinutesItem[size];
        }
    };

    //Getters and setters

    public Integer getUserMinutes() {
        return userMinutes;
    }

    /**
     * The argument is unboxed into the int field, so passing null throws NullPointerException.
     */
    public void setUserMinutes(Integer userMinutes) {
        this.userMinutes = userMinutes;
    }

    public ArrayList<MinutesTimelineItem> getMinutesTimeline() {
        return minutesTimeline;
    }

    public void setMinutesTimeline(ArrayList<MinutesTimelineItem> minutesTimeline) {
        this.minutesTimeline = minutesTimeline;
    }

    public ArrayList<HowToEarnMinuteItem> getHowToEarnMinutes() {
        return howToEarnMinutes;
    }

    public void setHowToEarnMinutes(ArrayList<HowToEarnMinuteItem> howToEarnMinutes) {
        this.howToEarnMinutes = howToEarnMinutes;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(userMinutes);
        dest.writeTypedList(minutesTimeline);
        dest.writeTypedList(howToEarnMinutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
