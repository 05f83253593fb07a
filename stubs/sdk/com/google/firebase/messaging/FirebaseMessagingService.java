/*
 * Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging), which
 * needs Google Play services. A push is delivered by calling onMessageReceived with a
 * RemoteMessage, or by starting the service with the data as string extras, as the push service
 * does with its intent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base class of the app's push message service.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each push message.
     *
     * @param remoteMessage the message
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            RemoteMessage.Builder builder = new RemoteMessage.Builder(getPackageName());
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    builder.addData(key, String.valueOf(value));
                }
            }
            onMessageReceived(builder.build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
