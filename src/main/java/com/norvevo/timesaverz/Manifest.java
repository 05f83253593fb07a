/*
 * Holds the app's C2D_MESSAGE permission name as a string constant under the nested permission
 * class.
 */
package com.norvevo.timesaverz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvevo.timesaverz.permission.C2D_MESSAGE";
    }
}
