package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The media part of an agent's portfolio: how many photos and videos there are, and the list.
 */
public class MediaData {

    /**
     * The number of media items the agent has.
     */
    @Expose
    @SerializedName("count")
    private int count;

    /**
     * The media items.
     */
    @Expose
    @SerializedName("media")
    private ArrayList<Media> media;

    /**
     * @return the number of media items the agent has.
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the media items.
     */
    public ArrayList<Media> getMedia() {
        return media;
    }
}
