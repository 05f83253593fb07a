/*
 * Stand-in for the Facebook SDK's Graph API (com.facebook), a sign-in service that can't be had
 * here. The answer of a stand-in GraphRequest.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The response to a Graph API request.
 */
public class GraphResponse {

    private final JSONObject graphObject;
    private final String error;

    GraphResponse(JSONObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /**
     * Returns the object answered.
     *
     * @return the object, null on error
     */
    public JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: "
                + graphObject + ", error: " + error + "}";
    }
}
