/*
 * Stand-in for Firebase Instance ID's service base class (com.google.firebase.iid), which needs
 * Google Play services. Starting the service tells it the token was refreshed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the app's token refresh service.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the push token was made or changed; read it from FirebaseInstanceId.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
