package com.norvevo.timesaverz.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.norvevo.timesaverz.services.ScheduleService;

import java.util.Calendar;

/**
 * Client side of the bound ScheduleService: binds to it and sets reminder alarms through it.
 * Binding completes asynchronously, so an alarm asked for before the service is connected is
 * kept and set as soon as the connection arrives.
 */
public class ScheduleClient {

    private static final String TAG = ScheduleClient.class.getSimpleName();

    private final Context mContext;

    /**
     * The connected service; null until onServiceConnected runs.
     */
    private ScheduleService mBoundService;

    /**
     * The last alarm asked for while the service was not connected yet.
     */
    private Calendar mPendingAlarm;

    private boolean mIsBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((ScheduleService.ServiceBinder) service).getService();
            if (mPendingAlarm != null) {
                Calendar alarm = mPendingAlarm;
                mPendingAlarm = null;
                mBoundService.setAlarm(alarm);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    /**
     * @param context the context that binds the service (the hosting activity)
     */
    public ScheduleClient(Context context) {
        mContext = context;
    }

    /**
     * Binds to ScheduleService, creating it if needed.
     */
    public void doBindService() {
        mIsBound = mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            Log.w(TAG, "Could not bind ScheduleService");
        }
    }

    /**
     * Undoes doBindService. An alarm still waiting for the connection keeps the binding, so that
     * it is set when the service connects.
     */
    public void doUnbindService() {
        if (mIsBound && mPendingAlarm == null) {
            mContext.unbindService(mConnection);
            mIsBound = false;
            mBoundService = null;
        }
    }

    /**
     * Sets a one-shot alarm at the given time that shows the reminder notification. Before the
     * service is connected the time is kept and the alarm is set on connection; a later call
     * replaces a kept time.
     *
     * @param calendar when the reminder should fire
     */
    public void setAlarmForNotification(Calendar calendar) {
        if (mBoundService != null) {
            mBoundService.setAlarm(calendar);
        } else {
            // A copy, since the caller may go on changing its calendar.
            mPendingAlarm = (Calendar) calendar.clone();
            if (!mIsBound) {
                doBindService();
            }
        }
    }
}
