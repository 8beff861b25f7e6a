// Stand-in for the Facebook SDK's GraphResponse (see FacebookSdk for why the SDK is replaced).
// Carries the answered object or an error message.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "GraphResponse{error=" + error + "}" : "GraphResponse{" + object + "}";
    }
}
