/*
 * Stand-in for the fused location provider and settings API (com.google.android.gms.location),
 * which need Google Play services. Location updates are handed on to Android's own
 * LocationManager, so a fix the device (or the host) gives reaches the app's listener; the
 * settings check answers SUCCESS.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * The location APIs.
 */
public final class LocationServices {

    private static final String TAG = "LocationServices";

    /** The location API, added to a GoogleApiClient. */
    public static final Api<Void> API = new Api<>("LocationServices.API");

    /** Location updates, through Android's LocationManager. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        /** The LocationManager listener that serves each of the app's listeners. */
        private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                                                            LocationRequest request,
                                                            final LocationListener listener) {
            Context context = client.getContext().getApplicationContext();
            final LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // The fused provider draws on every source; high accuracy includes GPS. The passive
            // provider is left out, as it would repeat the fixes of the others.
            for (String provider : locationManager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)
                        || (LocationManager.GPS_PROVIDER.equals(provider)
                        && request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                        request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
            }
            forwarders.put(listener, forwarder);
            client.runOnDisconnect(new Runnable() {
                @Override
                public void run() {
                    removeLocationUpdates(client, listener);
                }
            });
            Log.d(TAG, "location updates requested: " + request);
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = forwarders.remove(listener);
            if (forwarder != null) {
                ((LocationManager) client.getContext().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forwarder);
            }
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    /** The settings check; the stand-in's settings always satisfy the requests. */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            return PendingResults.immediatePendingResult(
                    new LocationSettingsResult(new Status(CommonStatusCodes.SUCCESS)));
        }
    };

    private LocationServices() {
    }
}
