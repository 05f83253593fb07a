/*
 * Stand-in for the SMS Retriever API (com.google.android.gms.auth.api.phone), which needs Google
 * Play services. Starting the retriever always succeeds.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Starts listening for the app's SMS.
 */
public class SmsRetrieverClient {

    private static final String TAG = "SmsRetrieverClient";

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    /**
     * Starts the retriever; the task succeeds.
     *
     * @return the task
     */
    public Task<Void> startSmsRetriever() {
        Log.d(TAG, "SMS retriever started for " + context.getPackageName());
        return Tasks.forResult(null);
    }
}
