/*
 * Stand-in for Google Play services' common API (com.google.android.gms.common.api), which needs
 * Google Play services. Names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

/**
 * An API that can be added to a GoogleApiClient.
 *
 * @param <O> the type of the API's options
 */
public final class Api<O> {

    private final String name;

    /**
     * Creates an API description.
     *
     * @param name the API's name
     */
    public Api(String name) {
        this.name = name;
    }

    /**
     * Returns the API's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
