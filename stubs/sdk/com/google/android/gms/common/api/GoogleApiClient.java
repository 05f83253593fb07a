/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which
 * needs Google Play services. Here the stand-in APIs are always at hand: connect() connects at
 * once and tells the connection callbacks on the main thread; it never fails.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point to the Google APIs it was built with.
 */
public final class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    /**
     * Told when the client connects or is suspended.
     */
    public interface ConnectionCallbacks {

        /**
         * Called on the main thread when the client has connected.
         *
         * @param bundle extra data, null here
         */
        void onConnected(@Nullable Bundle bundle);

        /**
         * Called when the connection was suspended.
         *
         * @param cause the cause
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client could not connect.
     */
    public interface OnConnectionFailedListener {

        /**
         * Called when the client could not connect.
         *
         * @param result the reason
         */
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    /**
     * Builds a GoogleApiClient.
     */
    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<String> apis = new ArrayList<>();
        private boolean autoManage;

        /**
         * Creates a builder.
         *
         * @param context the context the APIs work in
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Adds an API with its options.
         *
         * @param api     the API
         * @param options its options
         * @param <O>     the options type
         * @return this builder
         */
        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api.getName());
            return this;
        }

        /**
         * Adds an API without options.
         *
         * @param api the API
         * @return this builder
         */
        public Builder addApi(Api<?> api) {
            apis.add(api.getName());
            return this;
        }

        /**
         * Adds a listener of connection events.
         *
         * @param callbacks the listener
         * @return this builder
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * Adds a listener of connection failures. The stand-in never fails to connect.
         *
         * @param listener the listener
         * @return this builder
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Lets the client connect by itself for the given activity.
         *
         * @param activity the activity
         * @param listener told of failures that cannot be resolved (never, here)
         * @return this builder
         */
        public Builder enableAutoManage(FragmentActivity activity,
                                        OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        /**
         * Builds the client; an auto-managed one is connected at once.
         *
         * @return the client
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, connectionCallbacks, apis);
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<String> apis;
    private final List<Runnable> disconnectActions = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks,
                            List<String> apis) {
        this.context = context;
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
        this.apis = apis;
    }

    /**
     * Returns the context the client was built with.
     *
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Connects the client and tells its connection callbacks on the main thread.
     */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        Log.d(TAG, "connected " + apis);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Disconnects the client; the requests made through it (location updates) end.
     */
    public void disconnect() {
        connected = false;
        List<Runnable> actions = new ArrayList<>(disconnectActions);
        disconnectActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    /**
     * Returns whether the client is connected.
     *
     * @return true while connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Stops managing the connection for the given activity.
     *
     * @param activity the activity given to enableAutoManage
     */
    public void stopAutoManage(FragmentActivity activity) {
        // Nothing is bound to the activity's lifecycle in the stand-in.
    }

    /**
     * Stand-in wiring: runs the action when the client disconnects, so that the location stand-in
     * ends the updates requested through this client, as Play services does.
     *
     * @param action the action
     */
    public void runOnDisconnect(Runnable action) {
        disconnectActions.add(action);
    }
}
