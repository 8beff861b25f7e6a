/*
 * Gson-mapped reply to a purchase-token request. Its message and state are read-only and stay null
 * when their JSON key is absent.
 */
package com.cyvalor.starepaper.models.purchasetoken;

import com.google.gson.annotations.SerializedName;

public class PurchaseTokenResponse {

    @SerializedName(value = "message")
    private String mMessage;

    @SerializedName(value = "state")
    private String mState;

    public String getmMessage() {
        return mMessage;
    }

    public String getmState() {
        return mState;
    }
}
