/*
 * Value object for a lot category with public fields, converted to and from a JSONObject.
 * lotCategory is stored under the key "lot", not under its own field name.
 */
package com.cyvalor.starepaper.downloadModule;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLotCategory {

    /**
     * Three edition name constants held as strings; this class does not read them.
     */
    public static final String NIGHT_EDITION = "NIGHT_EDITION";
    public static final String NATION_EDITION = "NATION_EDITION";
    public static final String LOCAL_EDITION = "LOCAL_EDITION";

    public int lotId;
    public String category;
    public String lotCategory;
    public String sku;
    public String section;

    public static final String LOTID_KEY = "lotId";
    public static final String CATEGORY_KEY = "category";
    public static final String LOT_KEY = "lot";
    public static final String SKU_KEY = "sku";
    public static final String SECTION_KEY = "section";

    public DownloadLotCategory(int lotId, String category, String lotCategory, String sku, String section) {
        this.lotId = lotId;
        this.category = category;
        this.lotCategory = lotCategory;
        this.sku = sku;
        this.section = section;
    }

    /**
     * Fields are read in declaration order. A missing or mistyped key prints the JSONException and
     * leaves that field and the later ones at 0 or null.
     */
    public DownloadLotCategory(JSONObject object) {
        try {
            this.lotId = object.getInt(LOTID_KEY);
            this.category = object.getString(CATEGORY_KEY);
            this.lotCategory = object.getString(LOT_KEY);
            this.sku = object.getString(SKU_KEY);
            this.section = object.getString(SECTION_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        return getJSONObject().toString();
    }

    /**
     * Returns null on a JSONException, in which case toJson throws NullPointerException.
     */
    public JSONObject getJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.put(LOTID_KEY, this.lotId);
            jo.put(CATEGORY_KEY, this.category);
            jo.put(LOT_KEY, this.lotCategory);
            jo.put(SKU_KEY, this.sku);
            jo.put(SECTION_KEY, this.section);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }

        return jo;
    }
}
