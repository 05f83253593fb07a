/*
 * Offers five reminder times and schedules a notification alarm for the one the user picks. A
 * ScheduleClient is bound to its service in onCreate and unbound in onDestroy, so alarms can be
 * set while the dialog is open. Each option builds a fresh Calendar from the current time, passes
 * it to setAlarmForNotification, closes the dialog, and reports the choice to the target fragment.
 * That target must be a PromotionalMessageDialog.
 */
package com.norvevo.timesaverz.fragment;

import android.app.Dialog;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.ScheduleClient;

import java.util.Calendar;

public class ReminderDialog extends DialogFragment {
    private static final String SCREEN_NAME = "Reminder Page";

    /**
     * Holds the same text that the three-hour option sends to the target fragment.
     */
    public static final String THREE_HOURS = "3 Hours";

    ScheduleClient scheduleClient;

    TextView threeHours;
    TextView tonight;
    TextView tomorrow;
    TextView dayAfter;
    TextView onSunday;

    /**
     * Replaced with a new current-time Calendar on each click, so one choice never builds on the
     * date of an earlier one.
     */
    Calendar today;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Tracker Analytics
        TimeSaverzApplication application = TimeSaverzApplication.getApplication();
        Tracker t = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName(SCREEN_NAME);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        //Alarm
        scheduleClient = new ScheduleClient(getActivity());
        // The binding made here is released in onDestroy; the two calls must stay paired.
        scheduleClient.doBindService();

        //Calendar
        today = Calendar.getInstance();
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
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only when one of the options is chosen.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        //Animation
        dialog.getWindow().setWindowAnimations(R.style.DialogRightSlide);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_remind_me, container, false);

        threeHours = (TextView) view.findViewById(R.id.three_hours);
        tonight = (TextView) view.findViewById(R.id.tonight);
        tomorrow = (TextView) view.findViewById(R.id.tomorrow);
        dayAfter = (TextView) view.findViewById(R.id.day_after);
        onSunday = (TextView) view.findViewById(R.id.sunday);

        threeHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Today Calendar
                today = Calendar.getInstance();

                // Calendar is lenient by default, so a past-midnight hour rolls over: at 22:15,
                // hour 22 + 3 = 25 becomes 01:15 the next day. Minutes and seconds are kept.
                today.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY) + 3);
                scheduleClient.setAlarmForNotification(today);

                getDialog().dismiss();

                ((PromotionalMessageDialog) getTargetFragment()).reminderAdded("3 Hours");
            }
        });

        tonight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tonight Calendar
                today = Calendar.getInstance();
                // Sets 21:00:00 on today's date, whatever the current time.
                today.set(Calendar.HOUR_OF_DAY, 21);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                scheduleClient.setAlarmForNotification(today);

                getDialog().dismiss();

                ((PromotionalMessageDialog) getTargetFragment()).reminderAdded("Tonight");
            }
        });

        tomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tomorrow Calendar
                today = Calendar.getInstance();
                // Adding 1 to DATE rolls over month ends, for example the 31st + 1 becomes the 1st
                // of the next month, at 21:00:00.
                today.set(Calendar.DATE, today.get(Calendar.DATE) + 1);
                today.set(Calendar.HOUR_OF_DAY, 21);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                scheduleClient.setAlarmForNotification(today);

                getDialog().dismiss();

                ((PromotionalMessageDialog) getTargetFragment()).reminderAdded("Tomorrow");
            }
        });

        dayAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Day After Calendar
                today = Calendar.getInstance();
                // Two days ahead at 21:00:00; month ends roll over in the same way as for
                // tomorrow.
                today.set(Calendar.DATE, today.get(Calendar.DATE) + 2);
                today.set(Calendar.HOUR_OF_DAY, 21);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                getDialog().dismiss();
                scheduleClient.setAlarmForNotification(today);

                ((PromotionalMessageDialog) getTargetFragment()).reminderAdded("Day After");
            }
        });

        onSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //On Sunday Calendar
                today = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this steps back to this
                // week's Sunday. For a Wednesday (4) it moves back 3 days, and adding 7 gives the
                // coming Sunday. On a Sunday it moves back 0, so the reminder falls a week later.
                // The time is then set to 13:00:00.
                today.add(Calendar.DAY_OF_WEEK, -(today.get(Calendar.DAY_OF_WEEK) - 1));
                today.set(Calendar.DATE, today.get(Calendar.DATE) + 7);
                today.set(Calendar.HOUR_OF_DAY, 13);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                getDialog().dismiss();
                scheduleClient.setAlarmForNotification(today);

                ((PromotionalMessageDialog) getTargetFragment()).reminderAdded("Sunday");
            }
        });

        return view;
    }
}
