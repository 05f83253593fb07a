/*
 * Stand-in for the SMS Retriever API (com.google.android.gms.auth.api.phone), which needs Google
 * Play services. Starting the retriever succeeds; an SMS reaches the app as the broadcast
 * SMS_RETRIEVED_ACTION with EXTRA_STATUS (a Status) and EXTRA_SMS_MESSAGE (the text), the
 * broadcast the real API sends.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Entry point of the SMS Retriever API.
 */
public final class SmsRetriever {

    /** Action of the broadcast that carries a retrieved SMS. */
    public static final String SMS_RETRIEVED_ACTION =
            "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    /** Extra with the Status of the retrieval. */
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    /** Extra with the text of the SMS. */
    public static final String EXTRA_SMS_MESSAGE =
            "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    /**
     * Returns a client of the API.
     *
     * @param context the context
     * @return the client
     */
    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
