package com.cyvalor.starepaper.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvalor.starepaper.models.newspaper.Lots;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one set of section titles under the key "lotsList" in a private preferences file. Each
 * method writes the whole set back instead of editing entries one by one.
 */
public class DownloadAllBySectionSetting {

    private static SharedPreferences sharedPreferences;
    /**
     * The file is opened once. Later calls ignore the context they pass.
     */
    public static SharedPreferences init(Context context){
        if(sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("DownloadAllBySectionSetting", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Get download section setting list, keeping only the titles still present in the given lots
     */
    public static Set<String> getDownloadSectionSettingList(Context context, ArrayList<Lots> item){
        // Keeps only stored titles that still belong to the given lots, then saves that. Example:
        // stored {A, B} and lots titled B, C saves and returns {B}.
        SharedPreferences pref = init(context);
        Set<String> lotsList = pref.getStringSet("lotsList",new HashSet<String>());
        Set<String> newLotsList = new HashSet<String>();
        for(int i=0;i<item.size();i++){
            if(lotsList.contains(item.get(i).getTitle())){
                newLotsList.add(item.get(i).getTitle());
            }
        }
        pref.edit().clear();
        pref.edit().putStringSet("lotsList", newLotsList).commit();
        return newLotsList;
    }

    /**
     * Add download section setting list
     */
    public static void addDownloadSectionSettingList(Context context, String item){
        // Adding a title that is already stored leaves the set unchanged.
        SharedPreferences pref = init(context);
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> lotsList = new HashSet<String>(pref.getStringSet("lotsList",new HashSet<String>()));
        lotsList.add(item);
        pref.edit().clear();
        pref.edit().putStringSet("lotsList", lotsList).commit();
    }

    /**
     * Set download section setting list
     */
    public static Set<String> setDownloadSectionSettingList(Context context, ArrayList<Lots> item){
        // Replaces the stored set with every title in the given lots. Duplicate titles collapse
        // into one entry.
        SharedPreferences pref = init(context);
        Set<String> lotsList = new HashSet<String>();
        for(int i=0;i<item.size();i++){
            lotsList.add(item.get(i).getTitle());
        }
        pref.edit().clear();
        pref.edit().putStringSet("lotsList", lotsList).commit();
        return lotsList;
    }
    /**
     * remove download section setting list
     */
    public static void removeDownloadSectionSettingList(Context context, String item){
        // Removing a title that is not stored writes the same set back.
        SharedPreferences pref = init(context);
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> lotsList = new HashSet<String>(pref.getStringSet("lotsList",new HashSet<String>()));
        lotsList.remove(item);
        pref.edit().clear();
        pref.edit().putStringSet("lotsList", lotsList).commit();
    }
}
