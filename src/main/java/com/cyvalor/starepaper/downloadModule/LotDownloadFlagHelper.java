/*
 * Holds a per-lot download on/off flag in a JSONObject keyed by the lot ID as a string, loaded
 * from private preferences at construction. Reads default to true. Changes stay in memory until
 * saveChanges writes the whole map, which it does only when something changed.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LotDownloadFlagHelper {
    public static final String LOTDOWNLOADFLAG_SETTING_FILE = "lotdownloadflag.data";
    public static final String LOTDOWNLOADFLAG_JSON = "lotdownloadflag_json";

    // Program context
    private Context callerActivity;
    private JSONObject lotFlagMap;
    /**
     * Becomes true once the map differs from what was loaded, including defaults added by
     * getDownloadFlag.
     */
    private boolean isDirtyFlag = false;

    public LotDownloadFlagHelper(Context context) {
        callerActivity = context;
        SharedPreferences prefs = callerActivity.getSharedPreferences(LOTDOWNLOADFLAG_SETTING_FILE, Context.MODE_PRIVATE);
        String lotFlagJsonString = prefs.getString(LOTDOWNLOADFLAG_JSON, null);
        // Unparseable stored JSON is replaced by an empty map, which the next saveChanges writes
        // over the stored value.
        if (lotFlagJsonString != null && lotFlagJsonString.length() > 0) {
            try {
                lotFlagMap = new JSONObject(lotFlagJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                lotFlagMap = new JSONObject();
            }
        } else {
            lotFlagMap = new JSONObject();
        }
    }

    /**
     * For lot 7 with no entry, the map gains "7": true, is marked dirty, and true is returned. A
     * value that is neither a boolean nor a "true"/"false" string also throws and is overwritten
     * with true.
     */
    public boolean getDownloadFlag(int lotId) {
        boolean downloadFlag = true;
        try {
            downloadFlag = lotFlagMap.getBoolean("" + lotId);
        } catch (JSONException e) {
            // No stored flag for this lot: store and return the default, true
            try {
                // set default to true
                isDirtyFlag = true;
                lotFlagMap.put("" + lotId, true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            downloadFlag = true;
        }
        return downloadFlag;
    }

    public void setDownloadFlag(int lotId, boolean flag) {
        try {
            lotFlagMap.put("" + lotId, flag);
            isDirtyFlag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveChanges() {
        // Without a prior set or default insertion this writes nothing; the flag is cleared before
        // the write.
        if (isDirtyFlag) {
            isDirtyFlag = false;
            SharedPreferences prefs = callerActivity.getSharedPreferences(LOTDOWNLOADFLAG_SETTING_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(LOTDOWNLOADFLAG_JSON, lotFlagMap.toString());
            edit.apply();
        }
    }
}
