/*
 * Holds the auto-download settings in memory, loaded once from a private SharedPreferences file
 * when the object is built. Setters change only the fields and mark the object dirty. saveChanges
 * then writes every field back in one editor and clears the mark, and it does nothing if no setter
 * ran since the last save. An instance never reloads, so readers such as AlarmHelper build a fresh
 * one to see saved values.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoDownloadSettingsHelper {

    /**
     * Name of the preference file; the key constants below name its entries, and the same names
     * are used for reading and writing.
     */
    public static final String AUTODOWNLOAD_SETTING_FILE = "autodownload_settings.data";

    public static final String AUTODOWNLOAD_MORNING_HOUR = "autodownload_morning_hour";
    public static final String AUTODOWNLOAD_MORNING_MINUTE = "autodownload_morning_minute";
    public static final String AUTODOWNLOAD_EVENING_HOUR = "autodownload_evening_hour";
    public static final String AUTODOWNLOAD_EVENING_MINUTE = "autodownload_evening_minute";
    public static final String AUTODOWNLOAD_FLAG = "autodownload_flag";
    public static final String AUTODELETE_FLAG = "autodelete_flag";
    public static final String WIFIDOWNLOAD_FLAG = "wifidownload_flag";
    public static final String MOBILEDOWNLOAD_FLAG = "mobiledownload_flag";
    public static final String MAX_USED_SPACE_PARAM = "max_used_space";

    /**
     * These are not final, so other code can change them at run time. DEFAULT_MAX_USED_SPACE is
     * used when no value is stored, and MIN_USED_SPACE is a floor applied on load only.
     */
    public static int DEFAULT_MAX_USED_SPACE = 200;
    public static int MIN_USED_SPACE = 100;

    private int morningHour;
    private int morningMinute;
    private int eveningHour;
    private int eveningMinute;
    private boolean autoDownloadFlag;
    private boolean autoDeleteFlag;
    private boolean wifiDownloadFlag;
    private boolean dataDownloadFlag;
    private int max_used_space;

    private Context callerActivity;

    /**
     * Set by every setter, even one that stores the value already held, and cleared by saveChanges
     * before it writes.
     */
    private boolean isDirtyFlag = false;

    public int getMaxUsedSpace(){
        return max_used_space;
    }

    /**
     * No floor is applied here: 50 is saved as 50, and the next load raises it to 100.
     */
    public void setMaxUsedSpace(int max_used_space){
        this.isDirtyFlag = true;
        this.max_used_space = max_used_space;
    }

    public boolean getWifiDownloadFlag() {
        return this.wifiDownloadFlag;
    }

    public void setWifiDownloadFlag(boolean wifiDownloadFlag) {
        this.isDirtyFlag = true;
        this.wifiDownloadFlag = wifiDownloadFlag;
    }

    public boolean getDataDownloadFlag() {
        return this.dataDownloadFlag;
    }

    public void setDataDownloadFlag(boolean dataDownloadFlag) {
        this.isDirtyFlag = true;
        this.dataDownloadFlag = dataDownloadFlag;
    }

    public boolean getAutoDownloadFlag() {
        return this.autoDownloadFlag;
    }

    public void setAutoDownloadFlag(boolean autoDownloadFlag) {
        this.isDirtyFlag = true;
        this.autoDownloadFlag = autoDownloadFlag;
    }

    public boolean getAutoDeleteFlag() {
        return this.autoDeleteFlag;
    }

    public void setAutoDeleteFlag(boolean autoDeleteFlag) {
        this.isDirtyFlag = true;
        this.autoDeleteFlag = autoDeleteFlag;
    }

    public int getMorningHour() {
        return this.morningHour;
    }

    public void setMorningHour(int morningHour) {
        this.isDirtyFlag = true;
        this.morningHour = morningHour;
    }

    public int getMorningMinute() {
        return this.morningMinute;
    }

    public void setMorningMinute(int morningMinute) {
        this.isDirtyFlag = true;
        this.morningMinute = morningMinute;
    }

    public int getEveningHour() {
        return this.eveningHour;
    }

    public void setEveningHour(int eveningHour) {
        this.isDirtyFlag = true;
        this.eveningHour = eveningHour;
    }

    public int getEveningMinute() {
        return this.eveningMinute;
    }

    public void setEveningMinute(int eveningMinute) {
        this.isDirtyFlag = true;
        this.eveningMinute = eveningMinute;
    }

    /**
     * With a null context every field keeps its Java default of 0 or false, and saveChanges needs
     * a non-null context once a setter has run.
     */
    public AutoDownloadSettingsHelper(Context callerActivity) {
        this.callerActivity = callerActivity;

        if(callerActivity != null) {
            SharedPreferences autodownloadSetting = callerActivity.getSharedPreferences(AUTODOWNLOAD_SETTING_FILE, Context.MODE_PRIVATE);
            this.morningHour = autodownloadSetting.getInt(AUTODOWNLOAD_MORNING_HOUR, 6);
            this.morningMinute = autodownloadSetting.getInt(AUTODOWNLOAD_MORNING_MINUTE, 0);
            // The evening hour defaults to 6, the same as the morning hour.
            this.eveningHour = autodownloadSetting.getInt(AUTODOWNLOAD_EVENING_HOUR, 6);
            this.eveningMinute = autodownloadSetting.getInt(AUTODOWNLOAD_EVENING_MINUTE, 0);
            // Automatic download, Wi-Fi download and mobile-data download default to on; automatic
            // delete defaults to off.
            this.autoDownloadFlag = autodownloadSetting.getBoolean(AUTODOWNLOAD_FLAG, true);
            this.autoDeleteFlag = autodownloadSetting.getBoolean(AUTODELETE_FLAG, false);
            this.wifiDownloadFlag = autodownloadSetting.getBoolean(WIFIDOWNLOAD_FLAG, true);
            this.dataDownloadFlag = autodownloadSetting.getBoolean(MOBILEDOWNLOAD_FLAG, true);

            this.max_used_space = autodownloadSetting.getInt(MAX_USED_SPACE_PARAM, DEFAULT_MAX_USED_SPACE);
            // A stored value below the floor is raised, so 80 becomes 100; values of 100 and above
            // are kept as stored.
            if(this.max_used_space < MIN_USED_SPACE) {
                this.max_used_space = MIN_USED_SPACE;
            }
        }
    }

    public void saveChanges() {
        if (this.isDirtyFlag) {
            // The flag is cleared before the write, so a second call with no new setter in between
            // returns at once.
            this.isDirtyFlag = false;
        } else {
            return;
        }

        SharedPreferences autoDownloadSetting = callerActivity.getSharedPreferences(AUTODOWNLOAD_SETTING_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = autoDownloadSetting.edit();
        editor.putInt(AUTODOWNLOAD_MORNING_HOUR, this.morningHour);
        editor.putInt(AUTODOWNLOAD_MORNING_MINUTE, this.morningMinute);
        editor.putInt(AUTODOWNLOAD_EVENING_HOUR, this.eveningHour);
        editor.putInt(AUTODOWNLOAD_EVENING_MINUTE, this.eveningMinute);
        editor.putBoolean(AUTODOWNLOAD_FLAG, this.autoDownloadFlag);
        editor.putBoolean(AUTODELETE_FLAG, this.autoDeleteFlag);
        editor.putBoolean(WIFIDOWNLOAD_FLAG, this.wifiDownloadFlag);
        editor.putBoolean(MOBILEDOWNLOAD_FLAG, this.dataDownloadFlag);
        editor.putInt(MAX_USED_SPACE_PARAM, this.max_used_space);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }
}
