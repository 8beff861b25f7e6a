/*
 * Value object for an edition category with public fields, converted to and from a JSONObject
 * under the key constants below.
 */
package com.cyvalor.starepaper.downloadModule;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEditionCategory {

    public int id;
    public String name;
    public boolean subscription;
    public boolean isnationFlag;
    public boolean nightFlag;

    public static final String ID_KEY = "id";
    public static final String NAME_KEY = "name";
    public static final String SUBSCRIPTION_KEY = "subscription";
    public static final String ISNATION_KEY = "isnation";
    public static final String NIGHT_KEY = "night";

    public DownloadEditionCategory(int id, String name, boolean subscription, boolean isnationFlag, boolean nightFlag) {
        this.id = id;
        this.name = name;
        this.subscription = subscription;
        this.isnationFlag = isnationFlag;
        this.nightFlag = nightFlag;
    }

    /**
     * Fields are read in declaration order. If a key is missing or has the wrong type, the
     * JSONException is printed, and that field and the ones after it keep 0, null or false.
     */
    public DownloadEditionCategory(JSONObject object) {
        try {
            this.id = object.getInt(ID_KEY);
            this.name = object.getString(NAME_KEY);
            this.subscription = object.getBoolean(SUBSCRIPTION_KEY);
            this.isnationFlag = object.getBoolean(ISNATION_KEY);
            this.nightFlag = object.getBoolean(NIGHT_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        return getJSONObject().toString();
    }

    /**
     * On a JSONException the result is null, and toJson then throws NullPointerException when it
     * calls toString.
     */
    public JSONObject getJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.put(ID_KEY, this.id);
            jo.put(NAME_KEY, this.name);
            jo.put(SUBSCRIPTION_KEY, this.subscription);
            jo.put(ISNATION_KEY, this.isnationFlag);
            jo.put(NIGHT_KEY, this.nightFlag);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }

        return jo;
    }
}
