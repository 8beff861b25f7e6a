/*
 * Reads a favourite page's id and URL from a JSON object and exposes them through getters.
 */
package com.cyvalor.starepaper.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteObject {
    private String pageID, pageURL;
    private final String PAGE_BOOK_ID_KEY = "id";
    private final String PAGE_URL_KEY = "pageURL";

    /**
     * A missing key is only printed. If "id" is absent, "pageURL" is never read and both fields
     * stay null.
     */
    public FavoriteObject(JSONObject object) {
        try {
            this.pageID = object.getString(PAGE_BOOK_ID_KEY);
            this.pageURL = object.getString(PAGE_URL_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value stored from the "id" key.
     */
    public String getPageBookID() {
        return pageID;
    }

    public String getPageURL() {
        return pageURL;
    }
}
