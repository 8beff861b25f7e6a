/*
 * Gson-mapped social-share reply: the img key fills the image field and webapp fills the web-app
 * field, each null when its key is absent.
 */
package com.cyvalor.starepaper.models.socialshare;

import com.google.gson.annotations.SerializedName;

public class SocialShareResponse {

    @SerializedName(value = "img")
    private String mImage;

    @SerializedName("webapp")
    private String mWebApp;

    public String getmImage() {
        return mImage;
    }

    public String getmWebApp() {
        return mWebApp;
    }
}
