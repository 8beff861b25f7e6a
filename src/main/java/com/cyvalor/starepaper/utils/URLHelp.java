/*
 * Keeps the app's server URLs in a private SharedPreferences file and builds full endpoints from
 * them. The three-argument constructor downloads a JSON settings file on a thread pool.
 * onFinishDownload then stores fixed base and path strings plus the login URL set read from the
 * JSON, and calls onSuccessInit. A parse error or a failed download goes to the fail callback,
 * which either offers a retry dialog or carries on with what is already stored. The getters only
 * read stored values, so they return empty strings until something has been written.
 */
package com.cyvalor.starepaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.SplashScreenActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class URLHelp implements JsonDownloader.JsonCallback {


    private final String KEY_JSON_OBJECT_NAME = "base_setting";
    private final String KEY_BASE_URL = "base_url";
    private final String KEY_BASE_URL_STAGGING = "staging_url";
    private final String KEY_BASE_API = "base_api";
    private final String KEY_BASE_URL_STORE = "store_url";
    private final String KEY_BASE_URL_DOWNLOAD_URL = "download_url";
    private final String KEY_BASE_URL_WEB_LOGIN_URL = "sinchew_login_url";
    private final String KEY_BASE_URL_API = "api_url";
    private final String KEY_BASE_URL_SINCHEW_SUB = "sinchew_purchase";


    public JSONObject sinChewURLObject;
    private boolean IS_STAGGING;
    private String SP_NAME = "baseURL_SP";
    /**
     * Static, so every instance and getSetting share the preferences assigned by the most recent
     * constructor; getSetting returns null until a constructor has run.
     */
    private static SharedPreferences sharedPreferences;

    private JsonDownloader jsonDownloader;

    private SplashScreenActivity.OnSuccessInit onSuccessInit;

    private JsonDownloader.JsonCallbackFail jsonCallbackFail;



    public static SharedPreferences getSetting() {
        return sharedPreferences;
    }

    public URLHelp(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Only this constructor reads the staging flag; the other two leave IS_STAGGING false, so
        // their getters use the non-staging base URL.
        IS_STAGGING = context.getResources().getBoolean(R.bool.is_stagging);
    }

    public URLHelp(Context context, String url) {

        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Writes the fixed URLs at once, with no download.
        setUrls();
    }

    public void setUrls(){
        sharedPreferences.edit().putString(KEY_BASE_URL, "https://newsstand.example/").apply();
        sharedPreferences.edit().putString(KEY_BASE_URL_API, "epaper/e-commerce/api_v3/").apply();
        sharedPreferences.edit().putString(KEY_BASE_URL_STAGGING, "https://newsstand.example/").apply();
        sharedPreferences.edit().putString(KEY_BASE_URL_STORE, "epaper/mobimax/").apply();
        sharedPreferences.edit().putString(KEY_BASE_URL_DOWNLOAD_URL, "https://bucket.example/epaper/mobimax/").apply();
        sharedPreferences.edit().putString(KEY_BASE_URL_SINCHEW_SUB, "epaper/e-commerce/web-view/listofSubscription.php").apply();
    }

    public URLHelp(Context context, String url, SplashScreenActivity.OnSuccessInit onSuccessInit) {

        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The cast requires the context to be a BaseActivity; any other context throws
        // ClassCastException.
        jsonDownloader = new JsonDownloader((BaseActivity) context);
        jsonDownloader.setResultCallback(this);
        this.onSuccessInit = onSuccessInit;
        jsonDownloader.setResultCallbackFail(jsonCallbackFail = new JsonDownloader.JsonCallbackFail() {
            @Override
            public void onFinishDownloadFail() {

                // An empty base URL means no earlier run ever stored settings, so there is nothing
                // to fall back on and the user has to retry.
                if (getBaseURL().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_fail_to_download_baseUrl_title);
                    builder.setMessage(R.string.dialog_noInternet_message);

                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry builds a new URLHelp with the same url and callback, which
                            // starts a fresh download; the dialog is not cancelable, so retry is
                            // the only way out.
                            new URLHelp(context, url, onSuccessInit);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // The URLs stored by an earlier run are reused, so startup goes on without the
                    // download.
                    onSuccessInit.onSuccess();
                }
            }
        });
        jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, url);
    }


    @Override
    public void onFinishDownload(JSONObject json) {
        try {
            // If "base_setting" is missing, this throws before anything is stored. If the login
            // array is missing, the fixed strings are already saved but the set is not. In both
            // cases the catch falls back to the download-failure handling.
            sinChewURLObject = json.getJSONObject(KEY_JSON_OBJECT_NAME);

            sharedPreferences.edit().putString(KEY_BASE_URL, "https://newsstand.example/").apply();
            sharedPreferences.edit().putString(KEY_BASE_URL_API, "epaper/e-commerce/api_v3/").apply();
            sharedPreferences.edit().putString(KEY_BASE_URL_STAGGING, "https://newsstand.example/").apply();
            sharedPreferences.edit().putString(KEY_BASE_URL_STORE, "epaper/mobimax/").apply();
            sharedPreferences.edit().putString(KEY_BASE_URL_DOWNLOAD_URL, "https://bucket.example/epaper/mobimax/").apply();
            sharedPreferences.edit().putString(KEY_BASE_URL_SINCHEW_SUB, "epaper/e-commerce/web-view/listofSubscription.php").apply();

            Set<String> tempSet = new HashSet<String>();
            // getJSONArray is looked up again on each pass, and the HashSet drops duplicate login
            // URLs.
            for (int i = 0; i < sinChewURLObject.getJSONArray(KEY_BASE_URL_WEB_LOGIN_URL).length(); i++) {
                tempSet.add(sinChewURLObject.getJSONArray(KEY_BASE_URL_WEB_LOGIN_URL).getString(i));
            }

            sharedPreferences.edit().putStringSet(KEY_BASE_URL_WEB_LOGIN_URL, tempSet).apply();
            // Reached only after all the writes above have been queued with apply.
            onSuccessInit.onSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsonCallbackFail != null) {
                jsonCallbackFail.onFinishDownloadFail();
            }
        }

    }

    public String getBaseURL() {
        return sharedPreferences.getString(KEY_BASE_URL, "");
    }

    public String getBaseURLStagging() {
        return sharedPreferences.getString(KEY_BASE_URL_STAGGING, "");
    }

    public String getCurrentURL() {
        return getCurrentURL(IS_STAGGING);
    }

    public String getCurrentURL(boolean stagging) {
        return (stagging ? getBaseURLStagging() : getBaseURL());
    }

    public String getAPIURL() {
        return getCurrentURL(IS_STAGGING) + sharedPreferences.getString(KEY_BASE_URL_API, "");
    }


    public String getBaseURLStore() {
        return getCurrentURL(IS_STAGGING) + sharedPreferences.getString(KEY_BASE_URL_STORE, "");
    }

    public String getBaseDownloadURL() {
        // Unlike the other path getters, this value is a full URL and is not prefixed with the
        // base.
        return sharedPreferences.getString(KEY_BASE_URL_DOWNLOAD_URL, "");
    }


    public String getWebPurchaseURL() {
        return getCurrentURL(IS_STAGGING) + sharedPreferences.getString(KEY_BASE_URL_SINCHEW_SUB, "");
    }

    public Set<String> getWebLoginURL() {
        // Returns an empty set when no download has stored the login list.
        return sharedPreferences.getStringSet(KEY_BASE_URL_WEB_LOGIN_URL, new HashSet<String>());
    }

}
