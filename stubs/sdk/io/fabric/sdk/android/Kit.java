/*
 * Stand-in for Fabric (io.fabric.sdk.android), a crash reporting service that can't be had here.
 * A kit that Fabric sets up.
 */
package io.fabric.sdk.android;

/**
 * A Fabric kit.
 */
public abstract class Kit {

    /**
     * Returns the kit's name.
     *
     * @return the name
     */
    public abstract String getIdentifier();

    /**
     * Sets the kit up; called once by Fabric.with.
     */
    protected abstract void onSetUp();
}
