/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which needs Google Play
 * services. Records each event, screen and user id in the log (tag "FA"); never fails. Nothing is
 * recorded while collection is disabled.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The analytics entry point.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FA";

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    /**
     * Event names.
     */
    public static class Event {
        /** An item was added to the cart. */
        public static final String ADD_TO_CART = "add_to_cart";
        /** A purchase was made. */
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        /** An item was removed from the cart. */
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        /** The user signed up. */
        public static final String SIGN_UP = "sign_up";

        protected Event() {
        }
    }

    /**
     * Event parameter names.
     */
    public static class Param {
        /** The store or affiliation. */
        public static final String AFFILIATION = "affiliation";
        /** A coupon code. */
        public static final String COUPON = "coupon";
        /** A currency code. */
        public static final String CURRENCY = "currency";
        /** An item category. */
        public static final String ITEM_CATEGORY = "item_category";
        /** An item id. */
        public static final String ITEM_ID = "item_id";
        /** An item name. */
        public static final String ITEM_NAME = "item_name";
        /** A price. */
        public static final String PRICE = "price";
        /** A quantity. */
        public static final String QUANTITY = "quantity";
        /** How the user signed up. */
        public static final String SIGN_UP_METHOD = "sign_up_method";
        /** A transaction id. */
        public static final String TRANSACTION_ID = "transaction_id";
        /** A value. */
        public static final String VALUE = "value";

        protected Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    /**
     * Returns the single instance.
     *
     * @param context any context
     * @return the instance
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs an event.
     *
     * @param name   the event name
     * @param params its parameters, may be null
     */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "event " + name + " " + describe(params));
        }
    }

    /**
     * Sets the current screen.
     *
     * @param activity            the activity showing it
     * @param screenName          the screen's name
     * @param screenClassOverride the screen's class name, may be null
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            Log.i(TAG, "screen " + screenName + " ("
                    + (screenClassOverride != null ? screenClassOverride
                    : activity != null ? activity.getClass().getSimpleName() : "") + ")");
        }
    }

    /**
     * Sets the user id sent with the events.
     *
     * @param id the user id
     */
    public void setUserId(String id) {
        if (collectionEnabled) {
            Log.i(TAG, "user id " + id);
        }
    }

    /**
     * Sets the shortest session that counts.
     *
     * @param milliseconds the duration
     */
    public void setMinimumSessionDuration(long milliseconds) {
        Log.d(TAG, "minimum session duration " + milliseconds);
    }

    /**
     * Turns collection on or off.
     *
     * @param enabled whether to collect
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    private static String describe(Bundle params) {
        if (params == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : params.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        return text.append('}').toString();
    }
}
