// A stand-in for the Facebook SDK's GraphResponse, not the real SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's object; null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
