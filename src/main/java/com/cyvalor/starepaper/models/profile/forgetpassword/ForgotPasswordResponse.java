/*
 * Gson-mapped reply to a forgot-password request, holding a message and a state string.
 */
package com.cyvalor.starepaper.models.profile.forgetpassword;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {
    @SerializedName(value = "message")
    public String mMessage;
    @SerializedName(value = "state")
    public String mState;

    public String getState() {
        return mState;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Any state other than "fail", compared ignoring case, counts as success; a null state throws
     * a NullPointerException.
     */
    public boolean isResponseOk(){
        return !mState.equalsIgnoreCase("fail");
    }
}
