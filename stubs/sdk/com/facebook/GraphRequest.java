/*
 * Stand-in for the Facebook SDK's Graph API (com.facebook), a sign-in service that can't be had
 * here. The me-request answers with the account given on the stand-in login screen: its id, name
 * and email (whatever "fields" were asked; the stand-in accounts have no others), on the main
 * thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the Graph API.
 */
public class GraphRequest {

    /**
     * Receives the object a request answered with.
     */
    public interface GraphJSONObjectCallback {

        /**
         * Called on the main thread with the answer.
         *
         * @param object   the object, null on error
         * @param response the whole response
         */
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Creates a request for the user of the token ("/me").
     *
     * @param accessToken the token
     * @param callback    receives the user object
     * @return the request
     */
    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Sets the request's parameters, such as "fields".
     *
     * @param parameters the parameters
     */
    public void setParameters(Bundle parameters) {
        // The answer is the same for any fields asked.
    }

    /**
     * Runs the request; the callback is called on the main thread.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used to query "
                    + "information about the current user.");
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            me.put("name", accessToken.name);
            me.put("email", accessToken.email);
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
