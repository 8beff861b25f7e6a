/*
 * Caches downloaded JSON text per URL in SharedPreferences, each entry with an expiry time. Each
 * URL is URL-encoded to form a key, and the key is recorded in a string set in the "jsonCacheData"
 * preferences file. The same key also names the entry's own preferences file, which holds "data"
 * and "expireTime". cacheCurrentData writes an entry, getCacheData returns it only while it has
 * not expired, and getCacheDataVersion reads "version.current" from a live entry. All methods are
 * static and share one lazily created preferences handle.
 */
package com.cyvalor.jsonDownloader;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheJsonSharePre {
    /**
     * Created on the first getCacheJsonSP call and reused by every later call, whatever Context
     * that call passes.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Retention periods in minutes, the unit cacheCurrentData takes for retentionMinutes;
     * STORE_FEED works out to 6 * 60 = 360 minutes.
     */
    public static final int BREAKING_NEWS_FEED_CACHE_MINUTE = 10;
    public static final int STORE_FEED_CACHE_MINUTE = 6 * 60;
    public static final int FAVORITE_FEED_CACHE_MINUTE = 15;
    public static final int FLIPBOARD_FEED_CACHE_MINUTE = 60;
    public static final int VIDEO_FEED_CACHE_MINUTE = 60;

    public static SharedPreferences getCacheJsonSP(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("jsonCacheData", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static Set<String> getCacheList(Context context) {
        // Returns an empty set when nothing has been cached yet.
        return getCacheJsonSP(context).getStringSet("cacheHashCodeList", new HashSet<String>());

    }

    public static boolean cacheRecordExists(Context context, String hashCode) {
        return getCacheList(context).contains(hashCode);
    }

    /**
     * Returns "0" when no unexpired entry exists, when the cached JSON has no "version" object, or
     * when that object lacks "current". A cached string that is not a JSON object throws
     * JSONException to the caller.
     */
    public static String getCacheDataVersion(Context context, String url) throws JSONException {
        String data = getCacheData(context, url);
        if (data != null) {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject version = jsonObject.optJSONObject("version");
            if (version != null) {
                return version.optString("current", "0");
            }
        }
        return "0";
    }

    public static String getCacheData(Context context, String url) {
        String data = null;
        try {
            String hashCode = URLEncoder.encode(url, "UTF-8");
            if (cacheRecordExists(context, hashCode)) {
                SharedPreferences cacheJsonSP = context.getSharedPreferences(hashCode, Context.MODE_PRIVATE);
                // A missing expireTime reads as 0, which lies in the past, so such an entry counts
                // as expired.
                long expireTimeMillis = cacheJsonSP.getLong("expireTime", 0);
                data = cacheJsonSP.getString("data", "");
                Calendar expireTime = Calendar.getInstance();
                expireTime.setTimeInMillis(expireTimeMillis);

                Calendar now = Calendar.getInstance();

                SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy HH:mm");
                // Expired entries stay on disk but are reported as absent by returning null, and
                // the same happens on an encoding failure.
                if (now.before(expireTime)) {
                    return data;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores data under the URL with an expiry of now plus retentionMinutes, overwriting any
     * earlier entry for that URL and restarting its expiry. For example, retentionMinutes 10 at
     * 12:00 gives an entry readable until 12:10.
     */
    public static void cacheCurrentData(Context context, String url, String data, int retentionMinutes) {
        try {
            String hashCode = URLEncoder.encode(url, "UTF-8");

            Set<String> cacheList = getCacheList(context);
            // Adding a key that is already present leaves the set unchanged, so caching one URL
            // twice keeps a single record.
            cacheList.add(hashCode);

            getCacheJsonSP(context).edit().remove("cacheHashCodeList").commit();
            getCacheJsonSP(context).edit().putStringSet("cacheHashCodeList", cacheList).commit();

            SharedPreferences sharedPreferences = context.getSharedPreferences(hashCode, Context.MODE_PRIVATE);
            Calendar expireTime = Calendar.getInstance();
            expireTime.add(Calendar.MINUTE, retentionMinutes);
            // Each value is committed synchronously, so the calling thread waits until it is
            // written.
            sharedPreferences.edit().putLong("expireTime", expireTime.getTimeInMillis()).commit();
            sharedPreferences.edit().putString("data", data).commit();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
