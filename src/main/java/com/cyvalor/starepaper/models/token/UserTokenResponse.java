/*
 * Gson-mapped reply carrying a single token string, null when the token key is absent.
 */
package com.cyvalor.starepaper.models.token;

import com.google.gson.annotations.SerializedName;

public class UserTokenResponse {
    @SerializedName(value = "token")
    private String mToken;

    public String getmToken() {
        return mToken;
    }
}
