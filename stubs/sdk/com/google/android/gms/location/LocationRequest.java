/*
 * Stand-in for the fused location provider (com.google.android.gms.location), which needs Google
 * Play services. How often and how precisely to get fixes.
 */
package com.google.android.gms.location;

/**
 * A request for location updates.
 */
public final class LocationRequest {

    /** The most precise fixes (GPS included). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Fixes of about a city block. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private float smallestDisplacement;

    /**
     * Sets the wanted interval between fixes.
     *
     * @param millis the interval in milliseconds
     * @return this request
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Sets the shortest interval between fixes.
     *
     * @param millis the interval in milliseconds
     * @return this request
     */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Sets the priority, such as PRIORITY_HIGH_ACCURACY.
     *
     * @param priority the priority
     * @return this request
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Sets the smallest move between fixes.
     *
     * @param meters the distance in meters
     * @return this request
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    int getPriority() {
        return priority;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval
                + ", fastestInterval=" + fastestInterval
                + ", smallestDisplacement=" + smallestDisplacement + "}";
    }
}
