/*
 * Gson-mapped reply with a state and a message; any state other than "fail" counts as success.
 */
package com.cyvalor.starepaper.models.favorites;

import com.google.gson.annotations.SerializedName;

public class FavoriteResponse {


    @SerializedName("state")
    public String mState;
    @SerializedName("message")
    public String mMessage;

    public String getState() {
        return mState;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * The match ignores case, and a missing state leaves mState null, which throws
     * NullPointerException here.
     */
    public boolean isResponseOk() {
        return !mState.equalsIgnoreCase("fail");
    }
}
