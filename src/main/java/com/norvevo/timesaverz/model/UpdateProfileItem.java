package com.norvevo.timesaverz.model;

/**
 * The data of the start/update answers (UpdateProfileResponse). The app only checks that it is
 * present, which marks a completed sign-up or sign-in, so it maps no keys of its own.
 */
public class UpdateProfileItem {
}
