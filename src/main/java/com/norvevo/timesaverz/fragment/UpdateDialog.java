/*
 * Full-screen dialog that asks the user to update the app. It can be dismissed unless it is
 * forced, in which case the dismiss button is hidden and the forced-update title and message
 * replace the layout's own text. The update button opens the Play Store app for this package and
 * falls back to the store's web page when no app can open the market link. Only non-forced
 * dismissals are reported back through the callback interface.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;

public class UpdateDialog extends DialogFragment {
    private static final String SCREEN_NAME = "Update Dialog";

    TextView title, message;
    Button update_button, dismiss_button;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    WebHelper webHelper;
    /**
     * Held only in this field and never saved, so it is lost if the system recreates the dialog.
     */
    boolean forcedUpdate;
    private OnUpdateDialogDismissInterface onUpdateDialogDismissInterface;


    /**
     * Used when the system recreates the fragment; forcedUpdate is then false and the callback
     * null, so the dialog acts as optional and reports nothing.
     */
    public UpdateDialog() {
        super();
    }

    /**
     * The lint check objects to a fragment constructor with arguments, since they are not restored
     * on recreation.
     */
    @SuppressLint("ValidFragment")
    public UpdateDialog(boolean forcedUpdate, OnUpdateDialogDismissInterface onUpdateDialogDismissInterface) {
        this.forcedUpdate = forcedUpdate;
        this.onUpdateDialogDismissInterface = onUpdateDialogDismissInterface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Obtain the shared Tracker instance.
        Tracker mTracker = TimeSaverzApplication.getApplication()
                .getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        // Must run before the content view is set; DialogFragment sets it later from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        // MATCH_PARENT on both sides makes the dialog fill the window, and it enters with the
        // DialogRightSlide animation.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setWindowAnimations(R.style.DialogRightSlide);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container);

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        title = (TextView) view.findViewById(R.id.update_title);
        message = (TextView) view.findViewById(R.id.update_message);
        dismiss_button = (Button) view.findViewById(R.id.dismiss_button);
        update_button = (Button) view.findViewById(R.id.update_button);

        dismiss_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // INVISIBLE keeps the button's space in the layout so the other views do not shift.
        if (forcedUpdate) {
            dismiss_button.setVisibility(View.INVISIBLE);
            title.setText(getResources().getText(R.string.forced_update_title));
            message.setText(getResources().getText(R.string.forced_update_message));
        }

        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package name comes from the running app, so the link points to this app's
                // store page.
                final Uri marketUri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // These flags open the store in its own task and keep it off the back stack.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) { //google play app not installed
                    // No app handles market links, so the same package page is opened as a web
                    // page.
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName()));
                    startActivity(linkIntent);
                }
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A forced update never notifies the listener; a null listener is skipped.
        if (!forcedUpdate) {
            if (onUpdateDialogDismissInterface != null) {
                onUpdateDialogDismissInterface.onDialogDismiss();
            }
        }
    }

    /**
     * Lets the host carry on once the user closes an optional update prompt.
     */
    public interface OnUpdateDialogDismissInterface {
        void onDialogDismiss();
    }
}
