/*
 * Carries one minute event (name, icon, minute count, earned-at text) through Android Parcels.
 * writeToParcel writes string, string, int, string, and the protected constructor reads the same
 * four values in that order, so adding or reordering a field means changing both methods together.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MinutesTimelineItem implements Parcelable {
    private String eventName;
    private String icon;
    private int minutes;
    private String earnedAt;

    /**
     * Reading out of write order would put each value into the wrong field, e.g. the icon string
     * into eventName.
     */
    protected MinutesTimelineItem(Parcel in) {
        eventName = in.readString();
        icon = in.readString();
        minutes = in.readInt();
        earnedAt = in.readString();
    }

    public static final Parcelable.Creator<MinutesTimelineItem> CREATOR = new Parcelable.Creator<MinutesTimelineItem>() {
        @Override
        public MinutesTimelineItem createFromParcel(Parcel parcel) {
            return new MinutesTimelineItem(parcel);
        }

        @Override
        public MinutesTimelineItem[] newArray(int i) {
            return new MinutesTimelineItem[i];
        }
    };

    //Getters and setters
    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getEarnedAt() {
        return earnedAt;
    }

    public void setEarnedAt(String earnedAt) {
        this.earnedAt = earnedAt;
    }

    /**
     * Null strings are written as null markers, and readString turns them back into null.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(eventName);
        dest.writeString(icon);
        dest.writeInt(minutes);
        dest.writeString(earnedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
