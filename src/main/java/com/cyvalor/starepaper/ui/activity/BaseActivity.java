/*
 * Base activity shared by the app's screens. onCreate starts the Facebook SDK and Flurry, opens
 * the "systemMode" preferences that later mode and debug calls read, and builds the shared static
 * currentUser. onResume records the foreground activity in the static mContext. The rest are
 * helpers that subclasses call: dialog builders, device and network checks, asset JSON loading, a
 * once-a-day cache purge, a check for downloaded preview PDFs, and autoLogin, which logs the
 * stored user in again and replaces currentUser.
 */
package com.cyvalor.starepaper.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.cyvalor.jsonDownloader.CacheJsonSharePre;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.ImageDownloader;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.profile.login.ProfileLoginResponse;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.LoginAccessController;
import com.cyvalor.starepaper.utils.URLHelp;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends FragmentActivity {
    public static final int PHONE_LAYOUT = 0;
    public static final int TABLET_LAYOUT = 1;
    public static final int PROTOTYPE_MODE = 0;
    public static final int LIVE_MODE = 1;
    /**
     * Set again in every onResume, so it points at whichever BaseActivity resumed most recently.
     */
    public static BaseActivity mContext;
    public static boolean adShown;
    /**
     * Static and shared across activities. It is created in onCreate and replaced by autoLogin
     * after a successful login, and other screens read it directly.
     */
    public static LoginUser currentUser;

    protected static boolean AUTO_LOGIN;
    protected URLHelp sinChewURL;

    private SharedPreferences systemMode;
    /**
     * Used both as the name of the preferences file and as the key of the int mode value inside
     * it.
     */
    protected final String SYSTEM_MODE = "systemMode";
    protected final String IS_DEBUG_MODE = "isDebugMode";


    /**
     * Lets callers be told whether an operation finished or failed, through one method for each
     * outcome.
     */
    public interface EventCallback {
        void onFinishEvent();

        void onFinishFail();
    }

    /**
     * Parses the facebook_app_id string resource as an int, so the resource must hold only decimal
     * digits within int range.
     */
    public static int FACEBOOK_REQUEST_CODE(Context context){
        return Integer.valueOf(context.getString(R.string.facebook_app_id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        systemMode = getSharedPreferences(SYSTEM_MODE, MODE_PRIVATE);
        // Seeds PROTOTYPE_MODE only on the first run. After that, the mode chosen through
        // setAppMode survives later launches.
        if (!systemMode.contains(SYSTEM_MODE)) {
            systemMode.edit().putInt(SYSTEM_MODE, PROTOTYPE_MODE).apply();
        }

        currentUser = new LoginUser(this);
        currentUser.getUserName().equals("GUEST");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate so that, after returning to an activity further
        // back in the stack, mContext follows the visible screen.
        mContext = this;
    }

    public static int getDeviceLayoutType(Context context) {
        int type = PHONE_LAYOUT;
        // Compute screen size
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts the width to density-independent pixels. For example, 1200 px at density 2.0 is
        // 600 dp, which gives TABLET_LAYOUT, while 1080 px at density 3.0 is 360 dp, which gives
        // PHONE_LAYOUT.
        float screenWidth  = dm.widthPixels / dm.density;
        if (screenWidth >= 600) {
            type = TABLET_LAYOUT;
        }

        return type;
    }

    public static void clearSharedPreferences(Context context) {
        // getFilesDir().getParent() is the app's data directory, so this resolves to the folder
        // where SharedPreferences XML files are stored.
        File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        Set<String> cache = CacheJsonSharePre.getCacheList(context);
        String[] children = dir.list();
        for (int j = 0; j < children.length; j++) {
            File f = new File(dir, children[j]);
            // Strips the last extension before comparing with the cache list. For example,
            // "news_cache.xml" becomes "news_cache" and is deleted only if that name was
            // registered in CacheJsonSharePre; other preference files are left alone.
            if (cache.contains(f.getName().replaceFirst("[.][^.]+$", ""))) {
                f.delete();
            }
        }
    }



    public static void clearCache(FragmentActivity context) {

        // Activity.getPreferences is keyed by the activity's class, so each activity class passed
        // in keeps its own purge schedule.
        SharedPreferences sharedPreferences = context.getPreferences(MODE_PRIVATE);
        long cleanCacheTimeMillisecond = sharedPreferences.getLong("cleanCacheTime", 0);

        // The stored value is the time of the next scheduled purge; 0 means none has been
        // scheduled yet.
        if (cleanCacheTimeMillisecond != 0) {
            Calendar cleanCacheCalendar = Calendar.getInstance();
            cleanCacheCalendar.setTimeInMillis(cleanCacheTimeMillisecond);
            Calendar now = Calendar.getInstance();
            // Purges only once the scheduled time has passed. The image cache and the registered
            // JSON cache preferences are then cleared.
            if (now.after(cleanCacheCalendar)) {
                ImageDownloader downloader = new ImageDownloader(context);
                downloader.clearCache();
                clearSharedPreferences(context);

                // Reschedules for the coming midnight. Only hour and minute are reset, so a purge
                // at 15:30:42 on one day schedules 00:00:42 on the next.
                cleanCacheCalendar = Calendar.getInstance();
                cleanCacheCalendar.add(Calendar.DATE, 1);
                cleanCacheCalendar.set(Calendar.HOUR_OF_DAY, 0);
                cleanCacheCalendar.set(Calendar.MINUTE, 0);
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");

                sharedPreferences.edit().putLong("cleanCacheTime", cleanCacheCalendar.getTimeInMillis()).commit();
            }
        }

        // Tests the value read at the start, not the one just written, so this branch runs only on
        // the very first call. That call schedules the first purge without clearing anything.
        if (cleanCacheTimeMillisecond == 0) {
            Calendar cleanCacheCalendar = Calendar.getInstance();
            cleanCacheCalendar.add(Calendar.DATE, 1);
            cleanCacheCalendar.set(Calendar.HOUR_OF_DAY, 0);
            cleanCacheCalendar.set(Calendar.MINUTE, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");

            sharedPreferences.edit().putLong("cleanCacheTime", cleanCacheCalendar.getTimeInMillis()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the soft keyboard when the activity leaves the foreground, but only if some view
        // currently holds focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns LIVE_MODE only if no mode is stored. After onCreate has seeded PROTOTYPE_MODE, the
     * stored value is always returned, and the tag argument is not read.
     */
    public int getAppMode(String tag) {
        return systemMode.getInt(SYSTEM_MODE, LIVE_MODE);
    }

    /**
     * commit writes the value synchronously, so a getAppMode call made right afterwards sees the
     * new value.
     */
    public void setAppMode(int value, String tag) {
        systemMode.edit().putInt(SYSTEM_MODE, value).commit();
    }

    public void setDebugMode(boolean mode) {
        systemMode.edit().putBoolean(IS_DEBUG_MODE, mode).commit();
    }

    public boolean isDebugMode() {
        return systemMode.getBoolean(IS_DEBUG_MODE, false);
    }

    /**
     * Every value is passed as a string argument, so the format resource should use %s-style
     * placeholders.
     */
    public String formatString(int res, String... value) {
        return String.format(getResources().getString(res), value);
    }

    public String formatString(String pattern, String... value) {
        return String.format(pattern, value);
    }

    public boolean isEmailValid(String email) {
        String emailRegex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public File getFilesDir() {
        return super.getFilesDir();
    }

    public void showBasicDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns null if the asset cannot be read or is not a JSON object, so callers must check for
     * null.
     */
    public JSONObject loadJsonDummyDataFromAsset(String fileName) {
        try {
            String json = loadJSONFromAsset(fileName);
            if (json == null) {
                return null;
            }
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);
            // Sizes the buffer from available() and fills it with a single read, then decodes it
            // as UTF-8. It returns null on IOException.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Both buttons share one listener, which can tell them apart by the which argument
     * (BUTTON_NEGATIVE or BUTTON_POSITIVE). Back cannot dismiss the dialog, and the caller must
     * show the returned builder.
     */
    public AlertDialog.Builder createDebugAlert(String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setNegativeButton("Cancel", listener);
        builder.setPositiveButton("OK", listener);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Resolves both string resources, then delegates to the String overload.
     */
    public AlertDialog.Builder createAlert(int titleRes, int msgRes, DialogInterface.OnClickListener listener) {
        return createAlert(getString(titleRes), getString(msgRes), listener);
    }

    /**
     * Has a single OK button and cannot be cancelled, so the listener is the only way the dialog
     * is answered.
     */
    public AlertDialog.Builder createAlert(String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.dialog_ok, listener);
        builder.setCancelable(false);
        return builder;
    }

    public static boolean isPreviewVersionDownloaded(Context context, Lots lots) {
        File downloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Relative path <releaseDate>/draft/<id>/preview/<id>.PDF. For example, a release date of
        // "2020-01-01" with ID "55" gives 2020-01-01/draft/55/preview/55.PDF under the chosen
        // root.
        String fileName = String.format("%s/draft/%s/preview/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        ExternalStorageHelper esHelper = ExternalStorageHelper.init(context);
        String storeInExternal = esHelper.getUseExternalStorageFlag();
        String path = esHelper.getExternalStoragePath();
        File file ;
        // 判断如果用外置的话就使用它来定位路径
        if (storeInExternal != null &&
                storeInExternal.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            file = new File(esHelper.getExternalStoragePath(), fileName);
        } else {
            file = new File(downloadDirectory, fileName);
        }

        return file.exists();
    }

    /**
     * getActiveNetworkInfo is null when there is no default network, and in that case the method
     * reports false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The dialog is built on ctx, while its text comes from this activity's resources.
     */
    public void showNoConnectionDialog(Context ctx) {
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle(R.string.dialog_noInternet_title);
        alertDialog.setMessage(getString(R.string.dialog_noInternet_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Does nothing for the GUEST user. Otherwise it sends the stored email, password and device ID
     * to the login endpoint asynchronously and returns at once; the callbacks run later on the
     * main thread.
     */
    public void autoLogin() {
        if (currentUser.getUserName().equals("GUEST")) {
            return;
        }

        ApiServices apiInstance = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        Call<ProfileLoginResponse> call = apiInstance.loginUser(currentUser.getUserEmail(),
                currentUser.getPassword(), currentUser.getDeviceID(), "", "",
                AppUtils.INSTANCE.getDeviceType(this),
                "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
                AppUtils.INSTANCE.getSTORE_VERSION(),
                AppUtils.INSTANCE.getDeviceName());

        call.enqueue(new Callback<ProfileLoginResponse>() {
            @Override
            public void onResponse(Call<ProfileLoginResponse> call, Response<ProfileLoginResponse>
                    response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Only HTTP 200 is treated as a reply. Its headers carry the auth token, which is
                // stored before the body is examined.
                if (response.code() == 200) {
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), BaseActivity.this);
                    ProfileLoginResponse profileLoginResponse = response.body();
                    // A 200 reply whose state is not "success" is dropped silently: no dialog is
                    // shown and currentUser stays as it was.
                    if (profileLoginResponse.getState().equalsIgnoreCase("success")) {
                        String password = currentUser.getPassword();
                        // The new user object is built from the response, and the password is
                        // carried over from the previous currentUser.
                        currentUser = new LoginUser(BaseActivity.this,
                                profileLoginResponse, password);
                        // Registers the refreshed user with LoginAccessController.
                        sendDeviceIDToServer(currentUser);
                        return;
                    }
                } else{
                    // Any status other than 200 shows an error dialog, with the text taken from
                    // AppUtils.errorMessage for that response.
                    DialogUtilities.showSingleButtonDialog(BaseActivity.this, getString(R.string.string_error_api_dialog_header), AppUtils.INSTANCE.errorMessage(response));
                    return;
                }
            }

            private void sendDeviceIDToServer(LoginUser user) {
                LoginAccessController.add(BaseActivity.this, user);
            }

            @Override
            public void onFailure(Call<ProfileLoginResponse> call, Throwable t) {
                // A network failure only dismisses the progress dialog; the user is not told.
                AppUtils.INSTANCE.dismissProgressDialog();
            }
        });

    }

    /**
     * Created lazily on first request and reused for the rest of this activity's life.
     */
    public URLHelp getSinChewURL() {
        if (sinChewURL == null) {
            sinChewURL = new URLHelp(this);
        }

        return sinChewURL;
    }
}
