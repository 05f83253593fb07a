/*
 * Job row model that Android can flatten into a Parcel: the protected constructor and
 * writeToParcel move the same eight values in the same order, and CREATOR is what the platform
 * calls to rebuild instances or arrays. The no-arg constructor plus setters let callers fill an
 * object field by field, and the clicked flag also survives the parcel round trip.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FetchOrderItem implements Parcelable {

    private int jobID, iconID;
    private String formattedDate, jobFormattedTime, serviceName, jobStatus, jobTimeHours;
    /**
     * Parcelled as one byte, 1 for true and 0 for false, because this code writes it through
     * writeByte.
     */
    private boolean isClicked;

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping two readString calls
     * would silently put, say, the service name into jobStatus, and moving an int or the byte
     * would misalign every later read.
     */
    protected FetchOrderItem(Parcel in) {
        jobID=in.readInt();
        iconID=in.readInt();
        formattedDate=in.readString();
        jobFormattedTime=in.readString();
        serviceName=in.readString();
        jobStatus=in.readString();
        isClicked=in.readByte()!=0;
        jobTimeHours=in.readString();
    }

    public FetchOrderItem() {
    }

    public int getJobID() {
        return jobID;
    }

    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getJobFormattedTime() {
        return jobFormattedTime;
    }

    public void setJobFormattedTime(String jobFormattedTime) {
        this.jobFormattedTime = jobFormattedTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getJobTimeHours() {
        return jobTimeHours;
    }

    public void setJobTimeHours(String jobTimeHours) {
        this.jobTimeHours = jobTimeHours;
    }

    /**
     * The flags argument is ignored; the write order here is the contract the Parcel constructor
     * depends on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(jobID);
        parcel.writeInt(iconID);
        parcel.writeString(formattedDate);
        parcel.writeString(jobFormattedTime);
        parcel.writeString(serviceName);
        parcel.writeString(jobStatus);
        parcel.writeByte((byte) (isClicked? 1:0));
        parcel.writeString(jobTimeHours);
    }

    /**
     * Parcelable requires this static field named CREATOR; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<FetchOrderItem> CREATOR = new Creator<FetchOrderItem>() {

        @Override
        public FetchOrderItem createFromParcel(Parcel parcel) {
            return new FetchOrderItem(parcel);
        }

        @Override
        public FetchOrderItem[] newArray(int i) {
            return new FetchOrderItem[i];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
