/*
 * Keeps the server's record of this device's push token current. When Firebase issues a new token,
 * onTokenRefresh stores it under two preference keys, then updatePushNotifID posts it along with
 * the user ID, the platform name and the app version. A failed request is only logged.
 */
package com.norvevo.timesaverz.fcm;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.UpdateAppInfoResponse;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class InstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = InstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The token is stored before the request because updatePushNotifID reads it back from
        // preferences; apply updates the in-memory values at once, so that read sees the new
        // token.
        editor.putString("pushID", token).apply();
        // The same token is also kept under a second key.
        editor.putString("registration_id", token).apply();

        updatePushNotifID();
    }

    private void updatePushNotifID() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);

        long appVersionNumber = TimeSaverzApplication.getAppVersion(getApplicationContext());

        // With no stored user, the ID sent is "0", the value forcedLogout resets to, so the token
        // is registered even while logged out.
        Call<UpdateAppInfoResponse> objCall = TimeSaverzApplication.getV5ApiEndpointInterface().updatePushIDAndCheckUpdates(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), sharedPreferences.getString("userID", "0"), "android", sharedPreferences.getString("pushID", ""), appVersionNumber);
        objCall.enqueue(new Callback<UpdateAppInfoResponse>() {
            @Override
            public void onResponse(Response<UpdateAppInfoResponse> response, Retrofit retrofit) { }

            @Override
            public void onFailure(Throwable t) {
                // Failures are only logged; the token stays stored locally even when the server
                // has not received it.
                Log.e(TAG, t.getMessage() + " ", t);
            }
        });
    }
}
