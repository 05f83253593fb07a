/*
 * Stand-in for the fused location provider (com.google.android.gms.location), which needs Google
 * Play services. See LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Location updates.
 */
public interface FusedLocationProviderApi {

    /**
     * Requests location updates until the client disconnects.
     *
     * @param client   a connected client
     * @param request  how often and how precisely
     * @param listener receives the fixes on the main thread
     * @return the pending status
     * @throws SecurityException without a location permission
     */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                 LocationListener listener);

    /**
     * Stops the updates that requestLocationUpdates started for this listener.
     *
     * @param client   the client the updates were requested with
     * @param listener the listener that receives them
     * @return the pending status
     */
    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
