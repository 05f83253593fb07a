/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), which needs Google
 * Play services. Records each hit in the log (tag "GAv4"); never fails.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends hits to one analytics property.
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sets the screen name sent with the following hits.
     *
     * @param screenName the screen name
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends a hit built by a HitBuilders builder.
     *
     * @param params the hit's parameters
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>();
        if (params != null) {
            hit.putAll(params);
        }
        hit.put("&tid", String.valueOf(trackingId));
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i(TAG, "hit " + hit);
    }
}
