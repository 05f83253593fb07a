/*
 * Stand-in for Fabric (io.fabric.sdk.android), a crash reporting service that can't be had here.
 * Records the kits it is given in the log; never fails.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Sets Fabric kits up.
 */
public final class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Sets the kits up; later calls keep the first set.
     *
     * @param context the context
     * @param kits    the kits
     * @return the Fabric instance
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onSetUp();
                Log.i(TAG, "kit set up: " + kit.getIdentifier());
            }
        }
        return singleton;
    }
}
