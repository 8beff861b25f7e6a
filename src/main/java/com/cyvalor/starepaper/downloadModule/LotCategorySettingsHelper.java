/*
 * Keeps the list of lot categories as JSON in the private preferences file
 * "lotcategory_settings.data". The list is stored as an object whose "lot_array" holds one entry
 * per category. The static parseNewJsonAndSave turns a server response into that form through
 * CatogorySorter, tags each category as a night, nation or local edition, and writes the result.
 * An instance reads the stored array once, in its constructor, and then serves entries by index.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvalor.starepaper.models.newspaper.CatogorySorter;
import com.cyvalor.starepaper.models.newspaper.LotCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotCategorySettingsHelper {
    private static final String TAG = "LotCategorySettingsHelper";

    public static final String LOTCATEGORY_SETTING_FILE = "lotcategory_settings.data";
    public static final String LOT_CATEGORY_JSON = "lotcategory_json";
    public static final String LOT_ARRAY_KEY = "lot_array";

    // Program context
    private Context callerContext;
    /**
     * Filled only in the constructor, so a save made afterwards is seen only by a new instance.
     */
    private ArrayList<DownloadLotCategory> lotCategoryArray;

    public LotCategorySettingsHelper(Context context) {
        callerContext = context;
        lotCategoryArray = new ArrayList<DownloadLotCategory>();
        loadStoredLotCategoryJson();
    }

    public int getSize() {
        return lotCategoryArray.size();
    }
    public DownloadLotCategory get(int indx) {
        return lotCategoryArray.get(indx);
    }

    private void loadStoredLotCategoryJson() {
        SharedPreferences prefs = callerContext.getSharedPreferences(LOTCATEGORY_SETTING_FILE, Context.MODE_PRIVATE);
        String lotCategoryJsonString = prefs.getString(LOT_CATEGORY_JSON, null);
        // A missing or empty string leaves the list empty.
        if (lotCategoryJsonString != null && lotCategoryJsonString.length() > 0) {
            try {
                JSONObject tmpJson = new JSONObject(lotCategoryJsonString);
                JSONArray jArray = tmpJson.getJSONArray(LOT_ARRAY_KEY);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json = (JSONObject) jArray.get(i);
                    DownloadLotCategory data = new DownloadLotCategory(json);
                    lotCategoryArray.add(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the object it stored. Lot IDs go through Integer.parseInt, so a non-numeric ID
     * throws NumberFormatException out of this method.
     */
    public static JSONObject parseNewJsonAndSave(JSONObject jsonObject, Context mContext){
        CatogorySorter pubSorter = new CatogorySorter(jsonObject);
        JSONArray jsonArray = new JSONArray();
        JSONObject tmpJson = new JSONObject();

        for (int i = 0; i < pubSorter.getLotCategories().size(); i++) {
            LotCategory jsonLotCat = pubSorter.getLotCategories().get(i);


            DownloadLotCategory lotCat = null;

            // The night check comes first, so a night category gets NIGHT_EDITION even when its
            // edition parent is a nation edition; otherwise getIsNation chooses between
            // NATION_EDITION and LOCAL_EDITION.
            if(jsonLotCat.isNight()){
                lotCat = new DownloadLotCategory(
                        Integer.parseInt(jsonLotCat.getLotID()),
                        "NIGHT_EDITION",
                        jsonLotCat.getLotName(),
                        jsonLotCat.getLotSKU(),
                        jsonLotCat.getLotParentName());
            }else{
                if(jsonLotCat.getSectionCatogory().getEditionParent().getIsNation())
                    lotCat = new DownloadLotCategory(
                            Integer.parseInt(jsonLotCat.getLotID()),
                            "NATION_EDITION",
                            jsonLotCat.getLotName(),
                            jsonLotCat.getLotSKU(),
                            jsonLotCat.getLotParentName());
                else
                    lotCat = new DownloadLotCategory(
                            Integer.parseInt(jsonLotCat.getLotID()),
                            "LOCAL_EDITION",
                            jsonLotCat.getLotName(),
                            jsonLotCat.getLotSKU(),
                            jsonLotCat.getLotParentName());
            }
            jsonArray.put(lotCat.getJSONObject());
        }

        // With no categories nothing is written, the stored list stays as it was, and an empty
        // object is returned.
        if(jsonArray.length() > 0)
        {
            try {
                tmpJson.put(LOT_ARRAY_KEY, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = mContext.getSharedPreferences(LOTCATEGORY_SETTING_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(LOT_CATEGORY_JSON, tmpJson.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            edit.apply();
        }

        return tmpJson;
    }

    public void saveLotCategoryJson(JSONObject tmpJson) {
    }
}
