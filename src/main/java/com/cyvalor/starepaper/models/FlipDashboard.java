/*
 * Maps one dashboard entry from JSON to title, description and link strings, plus an optional icon
 * and an image.
 */
package com.cyvalor.starepaper.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FlipDashboard {

    private final String IMAGE = "image";
    private final String TITLE = "title";
    private final String DESC = "description";
    private final String LINK = "link";
    private final String ICON = "icon";
    String image, title, desc;
    String icon;
    public String link;

    public FlipDashboard(JSONObject object) {
        try {
            this.title = object.getString(TITLE);
            this.desc = object.getString(DESC);
            this.link = object.getString(LINK);
            // Icon is the only optional key; without it, icon stays null instead of failing the
            // whole parse.
            if (object.has(ICON)) {
                this.icon = object.getString(ICON);
            }
            // Image is read last, so a missing image leaves title, description, link and icon
            // already set. A missing title leaves every field null, because the JSONException is
            // only printed.
            this.image = object.getString(IMAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDesc() {
        return desc;
    }
}
