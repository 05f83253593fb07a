/*
 * Stand-in for the CleverTap SDK (com.clevertap.android.sdk), an analytics service that can't be
 * had here. Records events in the log (tag "CleverTap"); never fails.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Sends events; reached through CleverTapAPI.event.
 */
public class EventHandler {

    private static final String TAG = "CleverTap";

    EventHandler() {
    }

    /**
     * Records an event.
     *
     * @param eventName the event's name
     */
    public void push(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    /**
     * Records an event with its properties.
     *
     * @param eventName  the event's name
     * @param properties its properties
     */
    public void push(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "event " + eventName + " " + properties);
    }
}
