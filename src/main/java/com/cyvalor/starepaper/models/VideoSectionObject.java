/*
 * Builds one video section from JSON with a title, url, id and icon, exposed through getters.
 */
package com.cyvalor.starepaper.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSectionObject {
    /**
     * These key fields are static but not final, so assigning one changes parsing for every object
     * built afterwards.
     */
    private static String SECTION_ID = "id";
    private static String SECTION_TITLE = "section_title";
    private static String SECTION_URL = "url";
    private static String SECTION_ICON = "icon";
    private String title;
    private String url;
    private String id;
    private String icon;

    /**
     * A missing key turns the checked JSONException into an IllegalArgumentException that carries
     * it as the cause. Callers need no catch clause, but an unchecked exception can escape, and no
     * half-filled object is returned.
     */
    public VideoSectionObject(JSONObject object) {
        try {
            this.title = object.getString(SECTION_TITLE);
            this.url = object.getString(SECTION_URL);
            this.id = object.getString(SECTION_ID);
            this.icon = object.getString(SECTION_ICON);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid video section object", e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
