/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), which needs Google
 * Play services. Makes trackers that record their hits in the log and never fail.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics stand-in.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * Returns the single instance.
     *
     * @param context any context
     * @return the instance
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Creates a tracker for a property.
     *
     * @param trackingId the property's tracking id
     * @return the tracker
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
