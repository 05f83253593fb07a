/*
 * Shows a full-screen promotional notification built from a PromoNotif passed to the constructor,
 * with a call-to-action button and an optional remind-me button. A ScheduleClient service is bound
 * in onCreate and unbound in onDestroy, so it lives as long as the fragment. Shared preferences
 * are loaded in onCreateDialog, which runs before onCreateView and before any cancel, and both of
 * those use them. Book Now passes the promo's fields as intent extras to ParseDeepLinkAsyncTask
 * with the hosting BookingActivity, then dismisses. Remind Me opens a ReminderDialog targeted at
 * this fragment, and reminderAdded stores the promo in preferences and confirms. Each user action
 * sends a "Notification Actions" analytics event.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.PromoNotif;
import com.norvevo.timesaverz.model.ScheduleClient;

import java.util.HashMap;
import java.util.Map;

public class PromotionalMessageDialog extends DialogFragment {

    TextView title, message;
    Button bookNow, remindMe;
    Intent promoIntent;
    ScheduleClient scheduleClient;
    WebHelper webHelper;
    PromoNotif promoNotif;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    /**
     * Lets the framework re-create the fragment; such an instance has no promoNotif, so
     * onCreateView cancels it.
     */
    public PromotionalMessageDialog(){

    }

    @SuppressLint("ValidFragment")
    public PromotionalMessageDialog(PromoNotif promoNotif){
        this.promoNotif = promoNotif;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back or outside touch logs a dismissal only when there is a notification
        // to name.
        if(promoNotif!=null) {
            Map<String, Object> promoEvent = new HashMap<>();
            promoEvent.put("Notification Title", promoNotif.getTitle());
            promoEvent.put("Action Taken", "Notification Dismissed");
            promoEvent.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Notification Actions", promoEvent);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleClient = new ScheduleClient(getActivity());
        scheduleClient.doBindService();
    }

    @Override
    public void onDestroy() {
        scheduleClient.doUnbindService();
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Loaded here because onCreateDialog runs before onCreateView, which calls
        // sharedPreferences.edit().
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences),Context.MODE_PRIVATE);
        // The title must be removed before content is set, which happens after onCreateDialog
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
        dialog.getWindow().setWindowAnimations(R.style.DialogRightSlide);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_promotional_notification, container);

        Tracker t = ((TimeSaverzApplication)getActivity().getApplication()).getTracker(
                TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Promotional Notification");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(),"Promotional Notification",null);



        editor = sharedPreferences.edit();
        // Carries only extras, which ParseDeepLinkAsyncTask reads to resolve the promo's deep
        // link.
        promoIntent = new Intent();
        title = (TextView)v.findViewById(R.id.notification_title);
        message = (TextView)v.findViewById(R.id.notification_message);
        bookNow = (Button)v.findViewById(R.id.book_now);
        remindMe = (Button)v.findViewById(R.id.remind_me_later);

        if(isAdded() && promoNotif!=null) {
            title.setText(promoNotif.getTitle());
            message.setText(promoNotif.getMessage());
            bookNow.setText(promoNotif.getCtaTitle());
            // Compared as a string, so "TRUE" shows the button, while "yes" or "1" hide it.
            if (promoNotif.getShowRemindMe().equalsIgnoreCase("true")) {
                remindMe.setVisibility(View.VISIBLE);
            } else {
                remindMe.setVisibility(View.GONE);
            }

            promoIntent.putExtra("PromoTitle", promoNotif.getTitle());
            promoIntent.putExtra("PromoMessage", promoNotif.getMessage());
            promoIntent.putExtra("ServiceURL", promoNotif.getServiceURL());
            promoIntent.putExtra("CTATitle", promoNotif.getCtaTitle());
            promoIntent.putExtra("showRemindMe", promoNotif.getShowRemindMe());

            bookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> promoEvent = new HashMap<>();
                    promoEvent.put("Notification Title", promoNotif.getTitle());
                    promoEvent.put("Action Taken", "CTA Clicked");
                    promoEvent.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Notification Actions", promoEvent);
                    // The cast requires the dialog to be hosted by a BookingActivity; the task is
                    // started before the dialog is dismissed.
                    ParseDeepLinkAsyncTask parseDeepLinkAsyncTask = new ParseDeepLinkAsyncTask(promoIntent, false, (BookingActivity) getActivity());
                    parseDeepLinkAsyncTask.execute();
                    dismiss();
                }
            });

            remindMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> promoEvent = new HashMap<>();
                    promoEvent.put("Notification Title", promoNotif.getTitle());
                    promoEvent.put("Action Taken", "Reminder Added");
                    promoEvent.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Notification Actions", promoEvent);
                    ReminderDialog reminderDialog = new ReminderDialog();
                    reminderDialog.setCancelable(true);
                    // The target fragment links the reminder dialog back to this instance; the
                    // request code is the current time cast to int.
                    reminderDialog.setTargetFragment(PromotionalMessageDialog.this, (int) System.currentTimeMillis());
                    reminderDialog.show(getActivity().getSupportFragmentManager(), "Set Reminder");
                }
            });
        } else {
            getDialog().cancel();
        }

        return v;
    }

    /**
     * Public callback that stores the promo's fields under fixed keys with a synchronous commit,
     * then shows a confirmation and closes this dialog. "3 Hours", in any case, gets its own
     * wording; any other label, such as "Tomorrow", gives "Your reminder for Tomorrow has been
     * successfully added."
     */
    public void reminderAdded(String time){
        if(isAdded()) {
            webHelper = new WebHelper(getActivity());
            editor.putString("promoTitle", promoNotif.getTitle());
            editor.putString("promoMessage", promoNotif.getMessage());
            editor.putString("serviceURL", promoNotif.getServiceURL());
            editor.putString("ctaTitle", promoNotif.getCtaTitle());
            editor.putString("showRemindMe", promoNotif.getShowRemindMe());
            editor.commit();


            if (time.equalsIgnoreCase("3 Hours")) {
                webHelper.errorDialog("Yippee!", "You'll be reminded about this in 3 Hours.", true);
            } else {
                webHelper.errorDialog("Yippee!", "Your reminder for " + time + " has been successfully added.", true);
            }

            // Closes the promotional dialog itself once the confirmation has been shown through
            // WebHelper.
            getDialog().dismiss();
        }
    }
}
