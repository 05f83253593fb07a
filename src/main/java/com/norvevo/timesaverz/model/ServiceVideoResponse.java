package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of fetchServiceVideos (v5/services/related/videos): the video links of a category.
 */
public class ServiceVideoResponse {

    /**
     * The video URLs; null or empty when the category has none.
     */
    @Expose
    @SerializedName("data")
    private List<String> data;

    /**
     * @return the video URLs; null or empty when the category has none.
     */
    public List<String> getData() {
        return data;
    }
}
