/*
 * Parses one video feed entry's image, title and url from JSON into public final fields.
 */
package com.cyvalor.starepaper.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedItem {

    private final static String IMAGE_KEY = "image";
    private final static String TITLE_KEY = "title";
    private final static String URL_KEY = "url";
    public final String image, title, url;

    /**
     * All three keys are required; a missing one throws JSONException to the caller and no item is
     * built.
     */
    public VideoFeedItem(JSONObject object) throws JSONException{
        this.image = object.getString(IMAGE_KEY);
        this.title = object.getString(TITLE_KEY);
        this.url = object.getString(URL_KEY);
    }
}
