/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), which needs Google Play services.
 * Gives this app instance one push token for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app instance's identity for push messages.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    /**
     * Returns the single instance.
     *
     * @return the instance
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the push token, made on first use.
     *
     * @return the token, never null
     */
    public synchronized String getToken() {
        if (token == null) {
            token = "standin-" + UUID.randomUUID().toString();
        }
        return token;
    }
}
