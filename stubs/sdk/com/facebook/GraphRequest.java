// A stand-in for the Facebook SDK's GraphRequest, not the real SDK: there is no Graph API here, so the "me"
// request is answered from the token and Profile that a test set (each asked field the user has), and fails
// (no object) without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the real request does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answerMe();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null) {
            return null;
        }
        Map<String, Object> known = new HashMap<>();
        known.put("id", accessToken.getUserId());
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            known.put("name", profile.getName());
            known.put("email", profile.getEmail());
            known.put("picture", Collections.singletonMap("data",
                    Collections.singletonMap("url", profile.getProfilePictureUri(100, 100).toString())));
        }
        Map<String, Object> me = new HashMap<>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (known.get(field) != null) {
                me.put(field, known.get(field));
            }
        }
        return new JSONObject(me);
    }
}
