/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), which
 * needs Google Play services. The stand-ins take Play services' place, so they are available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells whether Google Play services can be used.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /**
     * Returns the single instance.
     *
     * @return the instance
     */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether Play services can be used: the stand-ins always can.
     *
     * @param context the context
     * @return ConnectionResult.SUCCESS
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Returns whether the user can resolve the error (missing, outdated, disabled or invalid
     * Play services: codes 1, 2, 3 and 9).
     *
     * @param errorCode the error code
     * @return whether it is resolvable
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /**
     * Returns a dialog that tells the user about the error.
     *
     * @param activity       the activity to show it in
     * @param errorCode      the error code
     * @param requestCode    the request code of a resolution
     * @param cancelListener told when the dialog is cancelled
     * @return the dialog
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Returns the name of an error code.
     *
     * @param errorCode the error code
     * @return its name
     */
    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 9:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
