/*
 * Stand-in for the fused location provider (com.google.android.gms.location), which needs Google
 * Play services. Receives location fixes.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location updates.
 */
public interface LocationListener {

    /**
     * Called on the main thread with a new fix.
     *
     * @param location the fix
     */
    void onLocationChanged(Location location);
}
