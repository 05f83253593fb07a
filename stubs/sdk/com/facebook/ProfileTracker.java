/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. Tells its
 * subclass when the current profile changes; it tracks from construction on.
 */
package com.facebook;

/**
 * Watches the current profile.
 */
public abstract class ProfileTracker {

    /**
     * Creates a tracker and starts tracking.
     */
    public ProfileTracker() {
        startTracking();
    }

    /**
     * Called when the current profile changed.
     *
     * @param oldProfile     the previous profile
     * @param currentProfile the new profile
     */
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * Starts tracking.
     */
    public void startTracking() {
        Profile.track(this, true);
    }

    /**
     * Stops tracking.
     */
    public void stopTracking() {
        Profile.track(this, false);
    }
}
