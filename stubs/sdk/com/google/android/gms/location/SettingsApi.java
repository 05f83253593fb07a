/*
 * Stand-in for the location settings API (com.google.android.gms.location), which needs Google
 * Play services. See LocationServices.SettingsApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Checks the device's location settings.
 */
public interface SettingsApi {

    /**
     * Checks whether the settings allow the requests.
     *
     * @param client  the client
     * @param request the requests
     * @return the pending result
     */
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                               LocationSettingsRequest request);
}
