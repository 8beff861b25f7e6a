/*
 * Keeps the list of edition categories as one JSON string in a private SharedPreferences file and
 * rebuilds DownloadEditionCategory objects from it. The constructor reads that string once and
 * fills an in-memory list that getSize and get index into. The two static methods build the same
 * string from EditionObject data and save it: one takes the list directly, the other gets it from
 * CatogorySorter built over raw JSON. A helper created before a save keeps the older list, since
 * it reads the preferences only in its constructor.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvalor.starepaper.models.newspaper.CatogorySorter;
import com.cyvalor.starepaper.models.newspaper.EditionObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionCategorySettingsHelper {
    /**
     * Preferences file name, the key of the array inside the stored JSON, and the preference key
     * holding that JSON string; loading and both save methods must agree on all three.
     */
    public static final String EDITIONCATEGORY_SETTING_FILE = "editioncategory_settings.data";
    public static final String EDITION_ARRAY_KEY = "edition_array";
    public static final String EDITION_CATEGORY_JSON_PREFKEY = "editioncategory_json";
    private static final String TAG = "EditionCategorySettingsHelper";

    /**
     * Filled only by the constructor; it stays empty when nothing is stored or the stored string
     * is empty.
     */
    private ArrayList<DownloadEditionCategory> editionCategoryArray;

    private Context callerContext;

    public EditionCategorySettingsHelper(Context context) {
        callerContext = context;
        editionCategoryArray = new ArrayList<>();
        loadStoredEditionCategoryJson();
    }

    public int getSize() {
        return editionCategoryArray.size();
    }

    /**
     * Follows ArrayList.get, so a position outside 0 to getSize()-1 throws
     * IndexOutOfBoundsException.
     */
    public DownloadEditionCategory get(int position) {
        return editionCategoryArray.get(position);
    }

    /**
     * Expects a stored object of the form {"edition_array":[{...},...]} and hands each element to
     * the DownloadEditionCategory JSON constructor. On a JSONException the trace is printed and
     * any categories added before the failure stay in the list.
     */
    private void loadStoredEditionCategoryJson() {
        String strMyJson = callerContext.getSharedPreferences(
                EDITIONCATEGORY_SETTING_FILE, Context.MODE_PRIVATE
        ).getString(
                EDITION_CATEGORY_JSON_PREFKEY, null
        );
        Log.d("Edition","AEdition categories+"+strMyJson);
        if (strMyJson != null && strMyJson.length() > 0) {
            try {
                JSONObject myJson = new JSONObject(strMyJson);
                JSONArray editionArray = myJson.getJSONArray(EDITION_ARRAY_KEY);
                for (int i=0; i < editionArray.length(); i++) {
                    JSONObject j = (JSONObject)editionArray.get(i);
                    DownloadEditionCategory editionCategory = new DownloadEditionCategory(j);
                    editionCategoryArray.add(editionCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null without writing when context is null. Each edition's ID must be a decimal
     * integer string, or Integer.parseInt throws NumberFormatException. Preferences are written
     * only when at least one edition was given, so an empty list leaves the earlier saved string
     * in place and returns an empty JSONObject. apply() updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    public static JSONObject parseAndSave(ArrayList<EditionObject> edNameList, Context context){
        if(context==null){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for(int i=0;i<edNameList.size();i++){
            EditionObject edition=edNameList.get(i);
            DownloadEditionCategory downloadEditionCategory=new
                    DownloadEditionCategory(Integer.parseInt(edition.getEditionID()),edition.getEditionTitle(),edition.getEditionSubKey(),edition.getIsNation(),edition.getNight());
            jsonArray.put(downloadEditionCategory.getJSONObject());
        }
        if(jsonArray.length()>0){
            try {
                jsonObject.put(EDITION_ARRAY_KEY,jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor=context.getSharedPreferences(EDITIONCATEGORY_SETTING_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(EDITION_CATEGORY_JSON_PREFKEY,jsonObject.toString());
            editor.apply();
        }
        return jsonObject;
    }

    /**
     * Same conversion and save rules as parseAndSave, but the EditionObject list comes from a
     * CatogorySorter built over the given JSON; getEditionObject() is called again on each loop
     * step.
     */
    public static JSONObject parseNewJsonAndSave(JSONObject json, Context context){
        if(context==null){
            return null;
        }
        CatogorySorter sorter = new CatogorySorter(json);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for(int i=0;i<sorter.getEditionObject().size();i++){
            EditionObject edition=sorter.getEditionObject().get(i);
            DownloadEditionCategory downloadEditionCategory=new
                    DownloadEditionCategory(Integer.parseInt(edition.getEditionID()),edition.getEditionTitle(),edition.getEditionSubKey(),edition.getIsNation(),edition.getNight());
            jsonArray.put(downloadEditionCategory.getJSONObject());
        }
        if(jsonArray.length()>0){
            try {
                jsonObject.put(EDITION_ARRAY_KEY,jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor=context.getSharedPreferences(EDITIONCATEGORY_SETTING_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(EDITION_CATEGORY_JSON_PREFKEY,jsonObject.toString());
            editor.apply();
        }
        return jsonObject;
    }

}
