/*
 * Schedules reminder alarms for bound clients: a client binds, gets the instance through
 * ServiceBinder and calls setAlarm with the time to fire.
 */
package com.norvevo.timesaverz.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

public class ScheduleService extends Service {
    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ServiceBinder extends Binder {
        public ScheduleService getService() {
            return ScheduleService.this;
        }
    }

    public void setAlarm(Calendar date) {
        // run is called directly, so the alarm is registered on the caller's thread before
        // setAlarm returns.
        new AlarmTask(ScheduleService.this, date).run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if killed, the system restarts it, possibly with a null intent, which is ignored
        // here.
        return START_STICKY;
    }
}
