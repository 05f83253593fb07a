/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which
 * needs Google Play services. A push message with its data map; build one with the Builder and
 * hand it to the app's FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message received from the push service.
 */
public final class RemoteMessage {

    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * Returns the message's data payload.
     *
     * @return the data, never null
     */
    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{to=" + to + ", data=" + data + "}";
    }

    /**
     * Builds a RemoteMessage.
     */
    public static class Builder {

        private final String to;
        private final Map<String, String> data = new HashMap<>();

        /**
         * Starts a message.
         *
         * @param to the destination
         */
        public Builder(String to) {
            this.to = to;
        }

        /**
         * Adds one data entry.
         *
         * @param key   the key
         * @param value the value
         * @return this builder
         */
        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /**
         * Replaces the data with the given map.
         *
         * @param data the data
         * @return this builder
         */
        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        /**
         * Builds the message.
         *
         * @return the message
         */
        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
