/*
 * Parcelable model of an event with a caption, recurring limit, icon number, minute count, total
 * actions and a deep-link URL, plus a clicked flag. writeToParcel and the protected constructor
 * move the seven event values in one shared order, and CREATOR rebuilds instances from a Parcel.
 * clicked is not among the parcelled values, so an unparcelled copy starts with clicked false.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HowToEarnMinuteItem implements Parcelable {

    /**
     * Kept in memory only; neither parcel method writes or reads it.
     */
    private boolean clicked;

    /**
     * Read order must mirror writeToParcel: two strings, four ints, then the URL string, exactly
     * as written, or values land in the wrong fields.
     */
    protected HowToEarnMinuteItem(Parcel in) {
        eventName = in.readString();
        caption = in.readString();
        recurringLimit = in.readInt();
        iconID = in.readInt();
        minutes = in.readInt();
        totalActions = in.readInt();
        deepLinkURL = in.readString();
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public static final Creator<HowToEarnMinuteItem> CREATOR = new Creator<HowToEarnMinuteItem>() {
        @Override
        public HowToEarnMinuteItem createFromParcel(Parcel in) {
            return new HowToEarnMinuteItem(in);
        }

        @Override
        public HowToEarnMinuteItem[] newArray(int size) {
            return new HowToEarnMinuteItem[size];
        }
    };

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getRecurringLimit() {
        return recurringLimit;
    }

    public void setRecurringLimit(int recurringLimit) {
        this.recurringLimit = recurringLimit;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getTotalActions() {
        return totalActions;
    }

    public void setTotalActions(int totalActions) {
        this.totalActions = totalActions;
    }

    public String getDeepLinkURL() {
        return deepLinkURL;
    }

    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
    }

    /**
     * Declared after the methods; field order has no effect on parcel order, which the two parcel
     * methods fix.
     */
    private String eventName, caption, deepLinkURL;
    private int recurringLimit, iconID, minutes, totalActions;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeString(caption);
        dest.writeInt(recurringLimit);
        dest.writeInt(iconID);
        dest.writeInt(minutes);
        dest.writeInt(totalActions);
        dest.writeString(deepLinkURL);
    }

    /**
     * Leaves strings null and ints 0 until setters fill them.
     */
    public HowToEarnMinuteItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
