/*
 * Stand-in for the location settings API (com.google.android.gms.location), which needs Google
 * Play services. The location requests whose settings are to be checked.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to check the location settings.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    /**
     * Builds a LocationSettingsRequest.
     */
    public static final class Builder {

        private final List<LocationRequest> requests = new ArrayList<>();

        /**
         * Adds a location request to check.
         *
         * @param request the request
         * @return this builder
         */
        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        /**
         * Builds the settings request.
         *
         * @return the settings request
         */
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests));
        }
    }

    @Override
    public String toString() {
        return "LocationSettingsRequest" + requests;
    }
}
