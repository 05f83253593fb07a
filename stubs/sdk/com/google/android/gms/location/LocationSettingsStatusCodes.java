/*
 * Stand-in for the location settings API (com.google.android.gms.location), which needs Google
 * Play services. Its status codes, with the real values, as compile-time constants.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of a location settings check (RESOLUTION_REQUIRED comes from CommonStatusCodes).
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** The settings are not met and cannot be changed from the app. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
