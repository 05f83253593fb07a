/*
 * Shows an untitled, full-width dialog asking the user to rate the app, with a rate button and a
 * not-now button. Tapping rate sends the stored user ID to the server's rating-flag call. A true
 * status records isAndroidAppRated in preferences, while a false status or a network failure still
 * sends the user to the store listing. The preferences and user ID are loaded in
 * onActivityCreated, which the fragment lifecycle runs before the buttons can be tapped. A reply
 * with no body does nothing, and the dialog stays open.
 */
package com.norvevo.timesaverz.dialogfragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.StatusResponse;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RateTheAppDialogFragment extends DialogFragment {

    /**
     * ID of the signed-in user, read from preferences in onActivityCreated and sent with the
     * rating request.
     */
    String userID;
    SharedPreferences sharedPreferences;
    /**
     * One editor, created alongside the preferences and reused by the success callback to store
     * the rated flag.
     */
    SharedPreferences.Editor editor;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content view is set, so it is
        // done here rather than after onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        // Only outside taps are blocked; the dialog is still cancelable, so the back button can
        // close it.
        dialog.setCanceledOnTouchOutside(false);

        // Writing the params back makes the window pick up the new width, height and gravity.
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets full width, wrap-content height and zero margins again on the window's attribute
        // object once the host activity exists.
        getDialog().getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().getAttributes().horizontalMargin = 0.0F;
        getDialog().getWindow().getAttributes().verticalMargin = 0.0F;

        // The file name comes from a string resource, the same one the push services use, so all
        // three read and write the same keys.
        sharedPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        userID = sharedPreferences.getString("userID", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_rate_the_app, container, false);

        TextView rate_the_app_button = rootView.findViewById(R.id.rate_the_app_btn);
        TextView not_now_button = rootView.findViewById(R.id.not_now_btn);

        rate_the_app_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asynchronous call with basic-auth credentials; its callbacks run later, so the
                // dialog may already be gone when openGooglePlayStore is reached.
                TimeSaverzApplication.getV5ApiEndpointInterface().updateAppRatingFlag(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID).enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                        // A reply without a body skips both the flag and the store, so the user
                        // can tap again or dismiss.
                        if (response.body() != null) {
                            boolean isSuccess = response.body().getStatus();

                            if(isSuccess) {
                                // The flag is saved only on a true status; a false status still
                                // falls through to the store below.
                                editor.putBoolean("isAndroidAppRated", true).apply();
                            }

                            openGooglePlayStore();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed request still opens the store, but the rated flag stays unset.
                        openGooglePlayStore();
                    }
                });
            }
        });

        not_now_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed avoids an exception if the host has already
                // saved its state.
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    /**
     * Opens this app's store listing and then closes the dialog. It runs from a network callback,
     * so it may be reached after the host has saved state, or once the dialog is detached (its
     * host recreated or gone), when it does nothing.
     */
    private void openGooglePlayStore() {
        if (!isAdded()) return;
        TimeSaverzApplication.sendCleverTapEvent("Rate The App Clicked");

        // The market scheme is handled by an installed store app; if none is present, the catch
        // below falls back to the web listing.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NEW_DOCUMENT and the deprecated CLEAR_WHEN_TASK_RESET have the same bit value, so both
        // branches set identical flags; the split only picks the non-deprecated name where it
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            //noinspection deprecation
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // With no app for the market scheme, the same listing opens over HTTP in whatever
            // handles web links.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }

        // Runs after either start attempt, so the dialog closes once the store or browser has been
        // launched.
        dismissAllowingStateLoss();
    }
}
