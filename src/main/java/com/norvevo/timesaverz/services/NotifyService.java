/*
 * Posts a booking-reminder notification when started with the INTENT_NOTIFY extra set to true,
 * which is how AlarmTask schedules it. onCreate runs first and fetches the NotificationManager and
 * the app's shared preferences. onStartCommand then calls showNotification only when the extra is
 * true. showNotification builds a tap action that opens BookingActivity with promo values read
 * from those preferences, posts the notification and stops the service. Binding returns a
 * ServiceBinder that exposes the service instance.
 */
package com.norvevo.timesaverz.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;

public class NotifyService extends Service {

    private NotificationManager mNM;
    SharedPreferences sharedPreferences;
    /**
     * On API 26 and above every notification must belong to a channel. Creating a channel whose ID
     * already exists changes nothing important, so repeated calls reuse this one.
     */
    final String ChannelID = "AllNotifications";

    private static final int NOTIFICATION = 123;

    /**
     * Extra key that AlarmTask sets to true; a start intent without it posts nothing.
     */
    public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";


    @Override
    public void onCreate() {
        // Runs before any onStartCommand, so mNM and sharedPreferences are ready by the time
        // showNotification reads them.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as false, so plain starts do nothing.
        if (intent.getBooleanExtra(INTENT_NOTIFY, false)) {
            showNotification();
        }
        // The system will not recreate the service after killing it, so a reminder lost that way
        // is not retried.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // mBinder is set at construction, so it is non-null before any bind.
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Class for clients to access.
     */
    public class ServiceBinder extends Binder {
        /**
         * Package-private, so only code in this package can reach the instance through the binder.
         */
        NotifyService getService() {
            return NotifyService.this;
        }
    }


    /**
     * Shows the booking reminder notification and stops the service.
     */
    private void showNotification() {

        // The PendingIntent to launch our activity if the user selects this notification
        Intent notificationIntent = new Intent(this, BookingActivity.class);
        // Each preference falls back to an empty string when unset, except showRemindMe, which is
        // stored as text and defaults to "false".
        notificationIntent.putExtra("NotificationId",999);
        notificationIntent.putExtra("PromoTitle",sharedPreferences.getString("promoTitle",""));
        notificationIntent.putExtra("PromoMessage",sharedPreferences.getString("promoMessage",""));
        notificationIntent.putExtra("ServiceURL",sharedPreferences.getString("serviceURL",""));
        notificationIntent.putExtra("CTATitle",sharedPreferences.getString("ctaTitle",""));
        notificationIntent.putExtra("showRemindMe", sharedPreferences.getString("showRemindMe","false"));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the current time, truncated to an int and possibly negative,
        // so each reminder gets a distinct PendingIntent. With flags 0, a PendingIntent that
        // matched an earlier one would keep that one's old extras.
        PendingIntent intent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), notificationIntent, 0);

        // Set the info for the views that show in the notification panel.
        NotificationCompat.Builder builder;


        // From API 26 the channel must exist before posting, and the builder is tied to its ID;
        // older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(ChannelID,getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);
            mNM.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else
            builder = new NotificationCompat.Builder(getApplicationContext());

        // Auto-cancel clears the notification when the user taps it, and the same fixed text
        // appears both as content text and as expanded big text.
        builder.setContentTitle("Reminder for Booking")
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You have set a reminder for your booking"))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentText("You have set a reminder for your booking");

        // API 21 and above get a different small icon and an accent color.
        if (Build.VERSION.SDK_INT>=21) {
            builder.setSmallIcon(R.drawable.push_notif_icon);
            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
        }
        else
            builder.setSmallIcon(R.drawable.icon_push);


        // Send the notification.
        mNM.notify(999,builder.build());

        // The notification is posted under the fixed ID 999, so it replaces a reminder that is
        // still showing. The service then stops; while clients stay bound it is not destroyed
        // until they unbind.
        stopSelf();
    }



}
