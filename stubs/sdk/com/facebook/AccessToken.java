/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook), a sign-in service that can't be had
 * here. The token stands for the account given on the stand-in login screen (FacebookActivity),
 * whose name and email the stand-in GraphRequest answers with.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The access token of a logged-in Facebook user.
 */
public final class AccessToken {

    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final String name;
    final String email;
    private final Set<String> permissions;

    AccessToken(String token, String userId, String name, String email, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    /**
     * Returns the token of the logged-in user.
     *
     * @return the token, null when logged out
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Sets the token of the logged-in user and tells the trackers.
     *
     * @param accessToken the token, null to log out
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        List<AccessTokenTracker> trackers;
        synchronized (AccessToken.class) {
            old = currentAccessToken;
            currentAccessToken = accessToken;
            trackers = new ArrayList<>(TRACKERS);
        }
        if (old != accessToken) {
            for (AccessTokenTracker tracker : trackers) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }

    static synchronized void track(AccessTokenTracker tracker, boolean tracking) {
        TRACKERS.remove(tracker);
        if (tracking) {
            TRACKERS.add(tracker);
        }
    }

    /**
     * Returns the id of the user the token belongs to.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns the permissions granted to the token.
     *
     * @return the permissions
     */
    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * Returns the token string.
     *
     * @return the token
     */
    public String getToken() {
        return token;
    }
}
