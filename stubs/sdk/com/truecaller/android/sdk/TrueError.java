/*
 * Stand-in for the Truecaller SDK (com.truecaller.android.sdk), a sign-in service that can't be had
 * here. Why a profile could not be had.
 */
package com.truecaller.android.sdk;

/**
 * The reason a profile request failed.
 */
public class TrueError {

    /** The user declined to share the profile. */
    public static final int ERROR_TYPE_USER_DENIED = 2;

    private final int errorType;

    /**
     * Creates an error.
     *
     * @param errorType the error type, such as ERROR_TYPE_USER_DENIED
     */
    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Returns the error type.
     *
     * @return the type
     */
    public int getErrorType() {
        return errorType;
    }
}
