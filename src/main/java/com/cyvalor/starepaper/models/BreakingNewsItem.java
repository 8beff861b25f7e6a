/*
 * Parses one breaking-news entry from a JSON object into five string fields, which are exposed
 * both as public fields and through getters.
 */
package com.cyvalor.starepaper.models;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakingNewsItem {

    /**
     * These key constants hold the same strings that the constructor passes as literals, so
     * editing a constant alone does not change what is parsed.
     */
    public final static String BREAKING_NEWS_LINK_KEY = "link";
    public final static String BREAKING_NEWS_TITLE_KEY = "title";
    public final static String BREAKING_NEWS_IMAGE_KEY = "image";
    public final static String BREAKING_NEWS_CATOGORY_KEY = "category";
    public final static String BREAKING_NEWS_DESCRIPTION_KEY = "description";

    public String categoryID;
    public String imageURL;
    public String title;
    public String description;
    public String link;

    /**
     * Every key is required. getString throws JSONException at the first missing key, in the order
     * category, image, title, description, link. The exception goes to the caller, so no
     * half-filled item is returned.
     */
    public BreakingNewsItem(JSONObject object) throws JSONException {
        categoryID = object.getString("category");
        imageURL = object.getString("image");
        title = object.getString("title");
        description = object.getString("description");
        link = object.getString("link");
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
