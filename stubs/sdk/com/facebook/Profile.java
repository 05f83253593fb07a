/*
 * Stand-in for the Facebook SDK's Profile (com.facebook), a sign-in service that can't be had
 * here. The profile of the account given on the stand-in login screen.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * The public profile of the logged-in user.
 */
public final class Profile {

    private static final List<ProfileTracker> TRACKERS = new ArrayList<>();
    private static Profile currentProfile;

    private final String id;
    private final String name;

    /**
     * Creates a profile.
     *
     * @param id   the user id
     * @param name the user's name
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the profile of the logged-in user.
     *
     * @return the profile, null when logged out
     */
    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Sets the profile of the logged-in user and tells the trackers.
     *
     * @param profile the profile, null to log out
     */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> trackers;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
            trackers = new ArrayList<>(TRACKERS);
        }
        if (old != profile) {
            for (ProfileTracker tracker : trackers) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }

    static synchronized void track(ProfileTracker tracker, boolean tracking) {
        TRACKERS.remove(tracker);
        if (tracking) {
            TRACKERS.add(tracker);
        }
    }

    /**
     * Returns the user id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the user's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
