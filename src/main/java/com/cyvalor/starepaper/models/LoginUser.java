/*
 * Keeps the signed-in user's profile in the private "user" SharedPreferences file and reads it
 * back with fallback values. Each constructor opens that file. The four that take a response or
 * JSON object also wipe it, write a fresh profile, rebuild the drawer when the context is
 * MainActivity, and send the login broadcast. The context-only constructor writes nothing, and
 * Logout wipes the same file. The profile getters read the file at call time, and generateSHA1Code
 * signs the stored email together with the current time and the device ID.
 */
package com.cyvalor.starepaper.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cyvalor.starepaper.models.profile.login.ProfileLoginResponse;
import com.cyvalor.starepaper.models.profile.register.ProfileRegistrationResponse;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AeSimpleSHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {
    /**
     * Set by every constructor and reopened in Logout; all reads and writes go through it.
     */
    private SharedPreferences sp;

    public static final String SHARE_PREFRENCES_NAME = "user";
    public static final String GUEST = "GUEST";
    public static final String KEY_ICON = "icon";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_TOKEN = "copytoken";
    public static final String KEY_FULL_NAME = "userFullName";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_EMAIL = "userEmail";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_MIDLE_NAME = "middleName";
    public static final String KEY_LOGIN_DATE = "dateLogin";
    public static final String KEY_STATE = "state";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_URL_PUCTURE = "pictureURL";
    public static final String KEY_URL_SUB_LINK = "subscription";
    public static final String KEY_MESSAGE = "message";
    /**
     * Used to reach MainActivity, to send the broadcast and to read the Android ID.
     */
    protected Context context;

    /**
     * The picture URL is passed as null here. Putting null removes the entry, so getUserPicture
     * then returns its "" default.
     */
    public LoginUser(Context context, JSONObject object, String password) throws JSONException {
        if (sp == null) {
            sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
        }
        this.context = context;
        saveUserDetails(object, password, null);
    }

    /**
     * Same as the three-argument JSON constructor, but pictureURL is stored under the picture key.
     */
    public LoginUser(Context context, JSONObject object, String password, String pictureURL)
            throws JSONException {
        if (sp == null) {
            sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
        }
        this.context = context;
        saveUserDetails(object, password, pictureURL);
    }

    public LoginUser(Context context, ProfileLoginResponse response, String password) {
        if (sp == null) {
            sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
        }
        this.context = context;
        saveUserDetails(response, password);
    }

    public LoginUser(Context context, ProfileRegistrationResponse response, String password) {
        if (sp == null) {
            sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
        }
        this.context = context;
        saveUserDetails(response, password);
    }

    public LoginUser(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
        }
        this.context = context;
    }

    /**
     * Registration responses supply no profile image here, so the picture entry is saved as an
     * empty string.
     */
    private void saveUserDetails(ProfileRegistrationResponse response, String password) {
        // The clear is committed first, so entries left by a previous user, including the
        // copy-token entry, do not survive into the new profile.
        sp.edit().clear().commit();
        SharedPreferences.Editor e = sp.edit();
        // The full name is first and last name joined by one space: "Ana" and "Lee" give "Ana
        // Lee", and a null part appears as "null".
        String fullName = response.getFirstName() + " " + response.getLastName();
        e.putString(KEY_FIRST_NAME, response.getFirstName()).commit();
        e.putString(KEY_LAST_NAME, response.getLastName()).commit();
        e.putString(KEY_FULL_NAME, fullName).commit();
        e.putString(KEY_EMAIL, response.getUserEmail()).commit();
        // The password is put without its own commit. The next commit on the same editor, for the
        // state entry, writes it.
        e.putString(KEY_PASSWORD, password);
        e.putString(KEY_STATE, response.getState()).commit();
        e.putString(KEY_GENDER, response.getGender()).commit();
        e.putString(KEY_MESSAGE, response.getMessage()).commit();
        e.putString(KEY_USER_ID, response.getUserID()).commit();
        e.putString(KEY_URL_SUB_LINK, response.getSubscription()).commit();
        e.putString(KEY_URL_PUCTURE, "").commit();
        // The login date is stored as Date.toString() text, which getLoginExpire returns unparsed.
        e.putString(KEY_LOGIN_DATE, new Date().toString()).commit();
        // The drawer is rebuilt at once only when the context is MainActivity; other contexts only
        // get the broadcast below.
        if (this.context instanceof MainActivity) {
            ((MainActivity) context).initDrawer();
        }
        // The broadcast is sent after every entry has been committed, so a receiver that reads
        // LoginUser sees the new profile.
        Intent mobWallIntent = new Intent();
        mobWallIntent.setAction("com.cyvalor.sinchewepaper.login");
        context.sendBroadcast(mobWallIntent);
    }

    /**
     * Same steps as the registration version, except that the picture entry takes the response's
     * profile image.
     */
    private void saveUserDetails(ProfileLoginResponse response, String password) {
        sp.edit().clear().commit();
        SharedPreferences.Editor e = sp.edit();
        String fullName = response.getFirstName() + " " + response.getLastName();
        e.putString(KEY_FIRST_NAME, response.getFirstName()).commit();
        e.putString(KEY_LAST_NAME, response.getLastName()).commit();
        e.putString(KEY_FULL_NAME, fullName).commit();
        e.putString(KEY_EMAIL, response.getUserEmail()).commit();
        e.putString(KEY_PASSWORD, password);
        e.putString(KEY_STATE, response.getState()).commit();
        e.putString(KEY_GENDER, response.getGender()).commit();
        e.putString(KEY_MESSAGE, response.getMessage()).commit();
        e.putString(KEY_USER_ID, response.getUserID()).commit();
        e.putString(KEY_URL_SUB_LINK, response.getSubscription()).commit();
        e.putString(KEY_URL_PUCTURE, response.getProfileImage()).commit();
        e.putString(KEY_LOGIN_DATE, new Date().toString()).commit();
        if (this.context instanceof MainActivity) {
            ((MainActivity) context).initDrawer();
        }
        Intent mobWallIntent = new Intent();
        mobWallIntent.setAction("com.cyvalor.sinchewepaper.login");
        context.sendBroadcast(mobWallIntent);
    }

    /**
     * Each field is read with getString, so a missing key throws JSONException after the clear has
     * run. That leaves the file empty or only partly written, and no broadcast is sent.
     */
    private void saveUserDetails(JSONObject object, String pasword, String pictureURL)
            throws JSONException {
        sp.edit().clear().commit();
        SharedPreferences.Editor e = sp.edit();
        String name = String.format("%s %s", object.getString("firstName"),
                object.getString("lastName"));
        e.putString(KEY_FIRST_NAME, object.getString("firstName")).commit();
        e.putString(KEY_LAST_NAME, object.getString("lastName")).commit();
        e.putString(KEY_FULL_NAME, name).commit();
        e.putString(KEY_EMAIL, object.getString("userEmail")).commit();
        e.putString(KEY_PASSWORD, pasword);
        e.putString(KEY_STATE, object.getString("state")).commit();
        e.putString(KEY_GENDER, object.getString("gender")).commit();
        e.putString(KEY_MESSAGE, object.getString("message")).commit();
        e.putString(KEY_USER_ID, object.getString("userID")).commit();
        e.putString(KEY_URL_SUB_LINK, object.getString("subscription")).commit();
        e.putString(KEY_URL_PUCTURE, pictureURL).commit();
        e.putString(KEY_LOGIN_DATE, new Date().toString()).commit();
        if (this.context instanceof MainActivity) {
            ((MainActivity) context).initDrawer();
        }
        Intent mobWallIntent = new Intent();
        mobWallIntent.setAction("com.cyvalor.sinchewepaper.login");
        context.sendBroadcast(mobWallIntent);
    }

    /**
     * Reopens the file, wipes every entry, and rebuilds the drawer only for a MainActivity
     * context. No broadcast is sent, unlike at login, and afterwards the getters return their
     * defaults.
     */
    public void Logout() {
        sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        if (this.context instanceof MainActivity) {
            ((MainActivity) context).initDrawer();
        }
    }

    /**
     * Falls back to the newsstand home address when no subscription link is stored.
     */
    public String getSubscription() {
        return sp.getString(KEY_URL_SUB_LINK, "https://newsstand.example/");
    }

    /**
     * Names and password fall back to GUEST when nothing is stored, so after Logout they read
     * GUEST.
     */
    public String getFirstName() {
        return sp.getString(KEY_FIRST_NAME, GUEST);
    }

    public String getLastName() {
        return sp.getString(KEY_LAST_NAME, GUEST);
    }

    public String getUserName() {
        return sp.getString(KEY_FULL_NAME, GUEST);
    }

    public String getPassword() {
        return sp.getString(KEY_PASSWORD, GUEST);
    }

    public String getState() {
        return sp.getString(KEY_STATE, "");
    }

    public String getMessage() {
        return sp.getString(KEY_MESSAGE, "");
    }

    public String getUserEmail() {
        return sp.getString(KEY_EMAIL, "");
    }

    public String getGender() {
        return sp.getString(KEY_GENDER, "");
    }

    public String getUserID() {
        return sp.getString(KEY_USER_ID, "");
    }

    public String getUserPicture() {
        return sp.getString(KEY_URL_PUCTURE, "");
    }

    public String getUserToken() {
        return sp.getString(KEY_USER_TOKEN, "");
    }

    /**
     * Reads the same key as getUserPicture.
     */
    public String getUserImageURL() {
        return sp.getString(KEY_URL_PUCTURE, "");
    }

    /**
     * Hashes one space-separated string made of a fixed prefix, the stored email, the current
     * seconds timestamp and the device ID, so the result changes every second. Returns null if the
     * SHA-1 helper throws either of the caught exceptions.
     */
    public String generateSHA1Code() {
        String sha1code = null;
        try {
            sha1code = AeSimpleSHA1.SHA1(String.format("SIGNING_SALT_PLACEHOLDER %s %s %s",
                    getUserEmail(), getCurrentTimeStamp(), getDeviceID()));
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return sha1code;
    }

    public String getCurrentTimeStamp() {
        // Milliseconds are divided by 1000 with truncation, so 12345678 ms becomes "12345".
        long currentTimeStamp = (System.currentTimeMillis() / 1000);
        return String.valueOf(currentTimeStamp);
    }

    public String getLoginExpire() {
        return sp.getString(KEY_LOGIN_DATE, "");
    }

    /**
     * Returns the Android ID. If reading it throws, it falls back to "AND" followed by a
     * Math.random() value such as "AND0.5". That value differs on each call, so codes built from
     * it also differ.
     */
    public String getDeviceID() {
        String randomDeviceID;
        try {
            randomDeviceID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            randomDeviceID = String.format("AND%s", Math.random());
        }
        return randomDeviceID;
    }
}
