/*
 * Stand-in for the FreeCharge checkout SDK (in.freecharge.checkout.android), a billing service that
 * can't be had here. The gateway environment.
 */
package in.freecharge.checkout.android.commons;

/**
 * Which FreeCharge environment payments go to.
 */
public enum FreechargeSdkEnvironment {
    /** The test environment. */
    SANDBOX,
    /** The live environment. */
    PRODUCTION
}
