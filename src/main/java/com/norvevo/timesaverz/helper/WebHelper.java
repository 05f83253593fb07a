package com.norvevo.timesaverz.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norvevo.timesaverz.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Network state and the app's plain error dialogs. The dialogs need an activity behind the
 * context; from any other context they are only logged.
 */
public class WebHelper {

    private static final String TAG = WebHelper.class.getSimpleName();

    private final Context context;

    /**
     * Called when the dialog of errorReloadDataDialog is closed, by its button or by cancelling.
     */
    public interface DialogActionsInterface {
        /**
         * The dialog has closed; the caller loads its data again.
         */
        void onExit();
    }

    /**
     * @param context an activity for the dialogs; any context for isConnected
     */
    public WebHelper(Context context) {
        this.context = context;
    }

    /**
     * @return true when the device has a network that is connected
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows a message with an OK button that just closes it.
     *
     * @param title      the dialog's title
     * @param message    the message
     * @param cancelable whether back or a touch outside closes it too
     */
    public void errorDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = newBuilder(title, message, cancelable);
        if (builder == null) {
            return;
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a message after which the activity cannot go on: closing the dialog, by OK or (when
     * cancelable) by cancelling, finishes the activity.
     *
     * @param title      the dialog's title
     * @param message    the message
     * @param cancelable whether back or a touch outside closes it too
     */
    public void errorExitDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = newBuilder(title, message, cancelable);
        if (builder == null) {
            return;
        }
        final Activity activity = findActivity();
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * Shows a message with a "Try Again" button; closing the dialog, by the button or (when
     * cancelable) by cancelling, calls dialogActionsInterface.onExit once.
     *
     * @param title                  the dialog's title
     * @param message                the message
     * @param cancelable             whether back or a touch outside closes it too
     * @param dialogActionsInterface told when the dialog closes
     */
    public void errorReloadDataDialog(String title, String message, boolean cancelable,
                                      final DialogActionsInterface dialogActionsInterface) {
        AlertDialog.Builder builder = newBuilder(title, message, cancelable);
        if (builder == null) {
            return;
        }
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (dialogActionsInterface != null) {
                    dialogActionsInterface.onExit();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogActionsInterface != null) {
                    dialogActionsInterface.onExit();
                }
            }
        });
        builder.show();
    }

    /**
     * A key for the signed-in user: the SHA-256 of the stored user id and mobile number, in
     * lower-case hex. The same user always gets the same key; with no user signed in the stored
     * values are empty and the key is that of the empty pair.
     *
     * @return 64 hex characters
     */
    public String generateHashAfterLogin() {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        String identity = preferences.getString("userID", "") + ":"
                + preferences.getString("userMobileNumber", "");
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(identity.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the activity behind the context (through any wrappers), or null if there is none
     */
    private Activity findActivity() {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /**
     * @return a builder with the title, message and cancelable flag set, or null when the context
     * cannot show a dialog (no activity behind it, or one that is finishing)
     */
    private AlertDialog.Builder newBuilder(String title, String message, boolean cancelable) {
        Activity activity = findActivity();
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "No activity to show the dialog: " + title + " - " + message);
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
    }
}
