package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One photo or video of an agent's portfolio. Parcelable, because the gallery screens pass the
 * list on in the "mediaData" extra.
 */
public class Media implements Parcelable {

    /**
     * "image" or "video".
     */
    @Expose
    @SerializedName("mediaType")
    private String mediaType;

    /**
     * The address of the image or the video itself.
     */
    @Expose
    @SerializedName("mediaURL")
    private String mediaURL;

    /**
     * The address of a video's preview image; unused for images.
     */
    @Expose
    @SerializedName("thumbnailURL")
    private String thumbnailURL;

    /**
     * Reads the fields in the order writeToParcel writes them.
     *
     * @param in the parcel to read
     */
    protected Media(Parcel in) {
        mediaType = in.readString();
        mediaURL = in.readString();
        thumbnailURL = in.readString();
    }

    /**
     * Rebuilds media items from a parcel; Android finds it by this name.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    /**
     * @return "image" or "video"; may be null
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * @return the address of the image or the video itself
     */
    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * @return the address of a video's preview image
     */
    public String getThumbnailURL() {
        return thumbnailURL;
    }

    /**
     * @return 0, no file descriptors are written
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type, the URL and the thumbnail URL, in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaType);
        dest.writeString(mediaURL);
        dest.writeString(thumbnailURL);
    }
}
