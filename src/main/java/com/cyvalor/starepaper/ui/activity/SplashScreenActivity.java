/*
 * The startup screen clears cached data, then fetches the server's base URL configuration before
 * opening MainActivity. getBaseUrlConfiguration sends the request and handles the reply
 * asynchronously, and checkAndChange is the shared failure path that retries once. totalExecution,
 * shared by both, counts failed attempts: a success on the first try stores the live URL, and a
 * success after one failure stores the staging URL. The alert id in a successful reply decides
 * what follows: continue to the main screen, close the app, open a redirect link or open the store
 * page. With no network, the main screen opens at once.
 */
package com.cyvalor.starepaper.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.starepaper.models.baseconfig.Servers;
import com.cyvalor.starepaper.models.baseconfig.UrlBaseConfigResponse;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppPreference;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.URLHelp;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* Loads the base URL configuration from the server and shows any alert it returns
 * before moving on to the main screen. */
@SuppressLint("Registered")
public class SplashScreenActivity extends BaseActivity {
    /**
     * Holds the stored base URLs and flags that are read here and written by the response
     * handlers.
     */
    AppPreference preference;
    /**
     * Counts failed configuration attempts. A value of 0 or 1 picks which server URL is saved, and
     * reaching 2 stops the retries.
     */
    int totalExecution = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        ImageView epaperWalllogo = (ImageView) findViewById(R.id.iv_epaper_logo);

        // On tablets the layout's logo is swapped for a different drawable.
        if (getResources().getBoolean(R.bool.isTablet)) {
            epaperWalllogo.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_starepaper_new));
        }

        DownloaderUtilities.removeAllCancel();
        preference = AppPreference.Companion.getInstance(this);
        // When App.SECOND_VERSION is false, auto download is switched on and saved at every
        // launch, so any earlier user choice is replaced.
        if (!App.SECOND_VERSION) {
            AutoDownloadSettingsHelper autoHelper = new AutoDownloadSettingsHelper(this);
            autoHelper.setAutoDownloadFlag(true);
            autoHelper.saveChanges();
        }
        clearCache(SplashScreenActivity.this);

        // The configuration is fetched only while sinChewURL, held by the base activity, is still
        // null. Otherwise onCreate starts nothing further from this screen.
        if (sinChewURL == null) {
            String urlPref = preference.getString("mainBaseUrl");
            // The URL helper is built from whatever mainBaseUrl held before this launch's fetch,
            // so it does not see the value the fetch is about to save.
            sinChewURL = new URLHelp(SplashScreenActivity.this, urlPref);
            // in case server returns null in configuration this is for safe case
            if (preference.getString("prefLive") == null) {
                preference.putString("mainBaseUrl", "https://newsstand.example/");
                preference.putString("prefLive", "https://newsstand.example/");
                preference.putString("prefStaging", "https://newsstand.example/");
            }
            getBaseUrlConfiguration();
        }
    }


    /**
     * Sends one configuration request and routes the outcome. Each failure path goes through
     * checkAndChange, which may call this method again, so at most two requests are made per
     * launch.
     */
    private void getBaseUrlConfiguration() {
        // Offline launches skip the configuration entirely and keep whatever URLs are already
        // stored.
        if (!isNetworkAvailable()) {
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
            return;
        }
        DialogUtilities mDialog = new DialogUtilities();
        Dialog mProgressDialog = mDialog.showLoading(SplashScreenActivity.this);
        ApiServices loginService;
        // If the API client cannot be built, the app proceeds to the main screen the same way it
        // does when offline.
        try {
            loginService = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
            return;
        }
        Call<UrlBaseConfigResponse> call = loginService.getBaseConfiguration(73, "android");
        call.enqueue(new Callback<UrlBaseConfigResponse>() {
            @Override
            public void onResponse(Call<UrlBaseConfigResponse> call, Response<UrlBaseConfigResponse> response) {
                // A 403 reply is not retried. The user can only close the app, which ends every
                // activity in this task.
                if (response.code() == 403) {
                    mProgressDialog.dismiss();
                    DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper (403)", "We are unable to connect to the server at your region, Please contact the administrator", new DialogUtilities.SingleButtonCallback() {
                        @Override
                        public void onYesClicked() {
                            finishAffinity();
                        }
                    });
                } else {
                    if (response.code() == 200) {
                        // The headers of a successful reply are handed to AppUtils for the auth
                        // header before the body is read.
                        AppUtils.INSTANCE.setAuthHeader(response.headers());
                        try {
                            // The callback can arrive after the activity has started finishing, so
                            // dismissal is guarded and any exception is only logged.
                            if (mProgressDialog != null && !isFinishing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Log.d("MC_", getClass().getName() + e);
                        }
                        final UrlBaseConfigResponse urlResponse = response.body();
                        // A reply without a servers block counts as a failed attempt, and no alert
                        // is shown for it.
                        if (urlResponse.getServers() != null) {
                            Servers servers = urlResponse.getServers();
                            String url1 = servers.getLive().getBaseUrl();
                            String url2 = servers.getStaging().getBaseUrl();
                            // Adds a trailing slash when the last "/" is not the final character.
                            // For example, a base URL ending in "api" becomes "api/", while one
                            // already ending in "/" is left as it is.
                            if (url1.lastIndexOf("/") != url1.length() - 1)
                                url1 = url1 + "/";
                            if (url2.lastIndexOf("/") != url2.length() - 1)
                                url2 = url2 + "/";
                            // With no earlier failure (0) the live URL is saved. After one failure
                            // (1) the staging URL is saved instead.
                            if (totalExecution == 0) {
                                preference.putString("mainBaseUrl", url1);
                            } else {
                                preference.putString("mainBaseUrl", url2);
                            }
                            // prefLive and prefStaging are always reset to the fixed default, not
                            // to the URLs the server returned.
                            preference.putString("prefLive", "https://newsstand.example/");
                            preference.putString("prefStaging", "https://newsstand.example/");
                        } else {
                            checkAndChange();
                            return;
                        }
                        // Only alert ids 1 to 5 are handled. Any other id leaves the user on this
                        // screen with the dialog dismissed.
                        switch (urlResponse.getAlert().getId()) {
                            case 1:
                                // Case 1 is an informational message. After the user confirms, the
                                // main screen opens after a 2 second delay.
                                DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper", urlResponse.getAlert().getMessage(), new DialogUtilities.SingleButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                                                // The splash screen is only finished if it is not
                                                // already finishing.
                                                if (!isFinishing())
                                                    finish();
                                            }
                                        }, 2000);
                                    }
                                });
                                break;
                            case 2:
                                // Case 2 is a blocking message: confirming closes the whole task
                                // and the main screen never opens.
                                DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper", urlResponse.getAlert().getMessage(), new DialogUtilities.SingleButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        finishAffinity();
                                    }
                                });
                                break;
                            case 3:
                                // Case 3 opens the alert's redirect URL in a new task, then
                                // continues to the main screen after 2 seconds.
                                DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper", urlResponse.getAlert().getMessage(), new DialogUtilities.SingleButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlResponse.getAlert().getRedirectUrl()));
                                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(newIntent);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                                                finish();
                                            }
                                        }, 2000);
                                    }
                                });
                                break;
                            case 4:
                                // Case 4 sends the user to this app's store listing and finishes
                                // the splash screen without opening the main screen.
                                DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper", urlResponse.getAlert().getMessage(), new DialogUtilities.SingleButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // The market: scheme is tried first. If no app handles
                                            // it, ActivityNotFoundException triggers the web store
                                            // page instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        finish();
                                    }
                                });
                                break;
                            case 5:
                                // Case 5 shows no dialog and simply continues to the main screen
                                // after 2 seconds.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                                        finish();
                                    }
                                }, 2000);
                                break;
                        }

                    } else {
                        // Any other status code shows the body, or the headers when there is no
                        // body. Confirming counts the attempt as a failure.
                        mProgressDialog.dismiss();
                        DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, getString(R.string.string_error_api_dialog_header), response.body() != null ? response.body().toString() : response.headers().toString(), new DialogUtilities.SingleButtonCallback() {
                            @Override
                            public void onYesClicked() {
                                checkAndChange();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<UrlBaseConfigResponse> call, Throwable t) {
                // Dismissing the dialog may throw if its window is already gone, so that exception
                // is swallowed.
                if (mProgressDialog != null && !isFinishing())
                    try {
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                // A failure whose text mentions "certification" sets NEW_CERT and asks the user to
                // reopen the app, with no retry. Every other failure goes to checkAndChange.
                if (t.toString().contains("certification")) {
                    Log.d("LOGLOG", "INSIDE");
                    preference.putBoolean("NEW_CERT", true);
                    DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper", "Please open app again", new DialogUtilities.SingleButtonCallback() {
                        @Override
                        public void onYesClicked() {
                            finishAffinity();
                        }
                    });
                } else
                    checkAndChange();
            }
        });

    }

    /**
     * Records one failed attempt. On the first failure the count goes from 0 to 1, mainBaseUrl is
     * reset to the default and the request is sent again. On a second failure the count reaches 2
     * and only the closing dialog is shown.
     */
    private void checkAndChange() {
        totalExecution++;
        if (totalExecution == 2) {
            DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Star ePaper Connect", "Unable to connect to the server please try again later", new DialogUtilities.SingleButtonCallback() {
                @Override
                public void onYesClicked() {
                    finishAffinity();
                }
            });
        } else {
            preference.putString("mainBaseUrl", "https://newsstand.example/");
            getBaseUrlConfiguration();
        }
    }


    public interface OnSuccessInit {
        void onSuccess();
    }
}
