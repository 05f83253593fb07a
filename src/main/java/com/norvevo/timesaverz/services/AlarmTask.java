package com.norvevo.timesaverz.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules a one-shot alarm that starts NotifyService with INTENT_NOTIFY set, at the
 * epoch-millisecond time held in date.
 */
public class AlarmTask implements Runnable{

    private final Context context;
    private final AlarmManager am;
    private final Calendar date;

    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        // The request code is always 0 and the intent always the same, so a later call replaces
        // the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        // Sets an alarm - note this alarm will be lost if the phone is turned off and on again
        am.set(1,date.getTimeInMillis(),pendingIntent);
    }
}
