// Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk for why the SDK is replaced). The
// "me" request answers, on the main looper, from the run-chosen account
// (com.facebook.login.LoginManager.chosenAccount): "id" plus the fields asked for in the "fields"
// parameter (default "id,name"). A token for another user, or no chosen account, gives a null
// object and an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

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
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        JSONObject me = null;
        String error = null;
        JSONObject account = LoginManager.chosenAccount;
        if (accessToken == null) {
            error = "An active access token must be used to query information about the current user.";
        } else if (account == null || !account.optString("id").equals(accessToken.userId())) {
            error = "Invalid OAuth access token.";
        } else {
            me = select(account, parameters.getString("fields", "id,name"));
        }
        final JSONObject object = me;
        final GraphResponse response = new GraphResponse(me, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(object, response);
            }
        });
    }

    /** Copies "id" and each requested top-level field (modifiers such as ".height(300)" dropped). */
    private static JSONObject select(JSONObject account, String fields) {
        JSONObject out = new JSONObject();
        try {
            out.put("id", account.opt("id"));
            for (String f : fields.split(",")) {
                String name = f.trim();
                int cut = name.length();
                for (char c : new char[]{'.', '{', '('}) {
                    int i = name.indexOf(c);
                    if (i >= 0 && i < cut) cut = i;
                }
                name = name.substring(0, cut);
                if (!name.isEmpty() && account.has(name)) {
                    out.put(name, account.get(name));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException("Could not build the response: " + e.getMessage());
        }
        return out;
    }
}
