/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. Tells
 * its subclass when the current access token changes; it tracks from construction on.
 */
package com.facebook;

/**
 * Watches the current access token.
 */
public abstract class AccessTokenTracker {

    /**
     * Creates a tracker and starts tracking.
     */
    public AccessTokenTracker() {
        startTracking();
    }

    /**
     * Called when the current access token changed.
     *
     * @param oldAccessToken     the previous token
     * @param currentAccessToken the new token
     */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    /**
     * Starts tracking.
     */
    public void startTracking() {
        AccessToken.track(this, true);
    }

    /**
     * Stops tracking.
     */
    public void stopTracking() {
        AccessToken.track(this, false);
    }
}
