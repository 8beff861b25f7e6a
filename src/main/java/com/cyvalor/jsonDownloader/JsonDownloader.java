/*
 * Runs a GET request off the UI thread, parses the body into a JSONObject and hands it to
 * callbacks on the UI thread, with an optional per-URL cache kept through CacheJsonSharePre.
 * doInBackground shows a loading dialog and may answer straight from an unexpired cache entry.
 * When offline it falls back to the cache or a "no connection" marker; otherwise it appends the
 * cached version to the URL so the server can reply "Same version." instead of resending the data.
 * Failures become marker keys or a null result, which onPostExecute routes to the fail callback or
 * an error dialog after dismissing the loading dialog. setResultCallback must be called before
 * execute, because a successful result is passed to that callback without a null check.
 */
package com.cyvalor.jsonDownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonDownloader extends AsyncTask<String, Void, JSONObject> {


    private Context context;
    private JsonCallback resultCallback = null;
    private JsonCallbackFail resultCallbackFail = null;
    DialogUtilities dialogUtilities;
    private Dialog dialogtestDialog;
    /**
     * When true, doInBackground skips the fresh-cache shortcut and always asks the server, sending
     * the cached version.
     */
    private boolean checkOnlineVersionBeforeDownload;
    private boolean needCacheData;
    /**
     * Minutes a freshly downloaded response stays valid in the cache.
     */
    private int cacheInMinute;
    /**
     * When true, doInBackground skips the cache shortcut and sends version "0" whatever is cached.
     */
    private boolean forceUpdate;
    private final TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };

    /**
     * Plain downloader with no cache, no version check and no forced update.
     */
    public JsonDownloader(Context context) {
        this.context = context;
        setCacheData(false,false,false,0);
    }
    public JsonDownloader(Context context,boolean needCacheData, boolean checkOnlineVersionBeforeDownload,int cacheInMinute){
        this.context = context;
        setCacheData(needCacheData, checkOnlineVersionBeforeDownload,false,cacheInMinute);
    }
    public JsonDownloader(Context context,boolean needCacheData, boolean checkOnlineVersionBeforeDownload,boolean forceUpdate,int cacheInMinute){
        this.context = context;
        setCacheData(needCacheData, checkOnlineVersionBeforeDownload,forceUpdate,cacheInMinute);
    }

    /**
     *
     * @param needCacheData if need cache data on disk and auto refresh when expired
     * @param checkOnlineVersionBeforeDownload
     *
     * If online version is different with local, it will download the file.
     * otherwise, return cache data
     *
     *
     */
    private void setCacheData(boolean needCacheData, boolean checkOnlineVersionBeforeDownload,boolean forceUpdate,int cacheInMinute){
        this.needCacheData = needCacheData;
        this.checkOnlineVersionBeforeDownload = checkOnlineVersionBeforeDownload;
        this.cacheInMinute = cacheInMinute;
        this.forceUpdate = forceUpdate;
    }



    /**
     * Runs on the UI thread. A result whose "androidConnectionError" is "no_connection", or one
     * carrying "fileNotFile", goes to the fail callback, or to a dialog when no fail callback is
     * set. Any other non-null result goes to the success callback, and a null result reaches only
     * the fail callback, if one is set.
     */
    @Override
    protected void onPostExecute(final JSONObject result) {
        super.onPostExecute(result);
        DismissDialog();
        if (result != null) {

            try {
                if (result.has("androidConnectionError")) {
                    if (result.getString("androidConnectionError").equalsIgnoreCase("no_connection")) {
                        if (resultCallbackFail != null) {
                            resultCallbackFail.onFinishDownloadFail();
                        } else
                            showNoConnectionDialog(context);
                    }
                } else if (result.has("fileNotFile")) {
                    if (resultCallbackFail != null) {
                        resultCallbackFail.onFinishDownloadFail();
                    } else
                        showFileNotFoundInServer(context, result.getString("url"));
                } else {
                    resultCallback.onFinishDownload(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            if (resultCallbackFail != null) {
                resultCallbackFail.onFinishDownloadFail();
            }
        }
    }

    /**
     * Receives the parsed JSON on success; an array response arrives wrapped under the key
     * "result".
     */
    public interface JsonCallback {
        void onFinishDownload(JSONObject result);
    }

    public interface JsonCallbackFail {
        void onFinishDownloadFail();
    }

    public void setResultCallback(JsonCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setResultCallbackFail(JsonCallbackFail resultCallback) {
        this.resultCallbackFail = resultCallback;
    }

    /**
     * params[0] is the URL and also the cache key, so the version parameter appended later never
     * changes which cache entry is read or written.
     */
    @Override
    protected JSONObject doInBackground(final String... params) {
        // The loading dialog is posted to the UI thread, and only when context is an Activity,
        // because ShowDialog casts context to Activity.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowDialog();
                }
            });
        }
        // With caching on and neither a version check nor a forced update, an unexpired entry is
        // returned without using the network. An entry that does not parse falls through to a
        // download.
        if (!checkOnlineVersionBeforeDownload && needCacheData && !forceUpdate) {
            String cacheData = CacheJsonSharePre.getCacheData(context, params[0]);
            if (cacheData != null) {
                //needn't download from internet
                try {
                    return new JSONObject(cacheData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // When offline, an unexpired cache entry is still preferred; otherwise a marker object is
        // returned that onPostExecute treats as no connection.
        if (!isNetworkAvailable()) {
            //没有网路

            if (needCacheData) {
                String cacheData = CacheJsonSharePre.getCacheData(context, params[0]);
                if (cacheData != null) {
                    //have old cache data and then use it
                    try {
                        return new JSONObject(cacheData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("androidConnectionError", "no_connection"); // No Connection error
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }


        HttpURLConnection conn = null;
        try {
            String url = params[0];
            String version;
            // A forced update sends "0" instead of the cached version; without an unexpired cache
            // entry the version is also "0".
            if (forceUpdate){
                version = "0";
            }else {
                version = CacheJsonSharePre.getCacheDataVersion(context, params[0]);
            }
            if (needCacheData && !url.contains("?")) {
                url = url + "?version=" + version;
            } else if (needCacheData) {
                url = url + "&version=" + version;
            }

            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            // Both timeouts are 120000 ms, two minutes each.
            conn.setReadTimeout(120000);
            conn.setConnectTimeout(120000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            JSONObject jsonObject;
            try {
                // A body that is neither a JSON object nor an array comes back null. The optString
                // call below then throws, and the generic catch turns that into a null result.
                jsonObject = inputStreamToJsonObject(in);
            } finally {
                in.close();
            }
            // The server signals an unchanged version with result "Same version.", and the cached
            // body is reused. Null is returned if that entry has since expired or cannot be
            // parsed.
            if (jsonObject.optString("result", "").equals("Same version.")) {
                String cacheData = CacheJsonSharePre.getCacheData(context, params[0]);
                if (cacheData != null) {
                    //have old cache data and then use it
                    try {
                        return new JSONObject(cacheData);
                    } catch (JSONException e) {

                    }
                }
                return null;
            } else {
                //cache it
                if (needCacheData) {
                    // Only new content is cached. It is keyed by the original URL without the
                    // version parameter, and its retention period restarts.
                    CacheJsonSharePre.cacheCurrentData(context, params[0], jsonObject.toString(), cacheInMinute);
                }
            }

            return jsonObject;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            // HttpURLConnection.getInputStream throws FileNotFoundException for a missing resource
            // such as HTTP 404. The "fileNotFile" and "url" keys carry that case to onPostExecute.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("fileNotFile", "fileNotFile");
                jsonObject.put("url", params[0]);
            } catch (JSONException e2) {
            }
            return jsonObject;

        } catch (SocketTimeoutException | UnknownHostException e) {

            // On a timeout or an unresolved host, an error dialog is posted to the UI thread only
            // when context is an Activity and no fail callback is set. The null return then
            // reaches onPostExecute, which calls the fail callback if one exists.
            if (context instanceof Activity && resultCallbackFail == null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallbackFail != null) {
                            resultCallbackFail.onFinishDownloadFail();
                        } else {
                            createDialog(context.getString(R.string.message_SocketTimeout_title), context.getString(R.string.message_socket_message));
                        }
                    }
                });


            }

            return null;
        } catch (Exception e) {
            // Any other failure, including a malformed URL, an I/O error or a JSON error, ends in
            // a null result.
            return null;
        } finally {
            // The connection is disconnected on every path, including the early returns inside the
            // try.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }


    /**
     * Treats the device as offline when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a non-cancelable alert whose single OK button only closes it; it has to run on the UI
     * thread with an Activity context.
     */
    protected void createDialog(String title_name, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title_name);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setInverseBackgroundForced(false);
        alert.setPositiveButton(R.string.dialog_ok, null);
        alert.show();
    }

    protected void showNoConnectionDialog(Context context) {
    }

    /**
     * Does nothing when context is null, and skips the dialog when the Activity is finishing; the
     * cast requires an Activity context.
     */
    protected void ShowDialog() {
        if (context != null) {
            dialogUtilities = new DialogUtilities();
            if (!((Activity) context).isFinishing()) {
                dialogtestDialog = dialogUtilities.showLoading(context);
            }
        }


    }

    /**
     * Does nothing when no dialog was created or when it is no longer showing.
     */
    protected void DismissDialog() {
        if (context != null) {
            if (dialogtestDialog != null && dialogtestDialog.isShowing()) {
                dialogtestDialog.dismiss();
            }
        }
    }


    /**
     * Reads the whole body as UTF-8, joins its lines without line breaks, and parses one JSON
     * value. An object is returned as is and an array is wrapped as {"result": [...]}. Any other
     * value, or any read or parse error, yields null.
     */
    protected JSONObject inputStreamToJsonObject(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String fullText = sb.toString();
            JSONTokener tokener = new JSONTokener(fullText);
            Object o = tokener.nextValue();
            if (o instanceof JSONObject) {
                return new JSONObject(o.toString());
            } else if (o instanceof JSONArray) {
                JSONObject result = new JSONObject();
                result.put("result", o);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Shows an error alert with the server-file-not-found message; its OK button dismisses it.
     */
    protected void showFileNotFoundInServer(Context context, final String file) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();
        // Setting Dialog Title
        alertDialog.setTitle(R.string.dialog_error_title);

        // Setting Dialog Message
        alertDialog.setMessage(context.getString(R.string.dialog_server_file_not_found_message));

        // Setting OK Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    public interface LoginJsonCallback extends JsonCallback {
        void onFinishDownload(JSONObject result);
    }

}
