/*
 * Shows one magazine page in a WebView with a single action button labelled Read, Download or
 * Purchase. onCreate reads the page number, title, date and magazine id from the launching intent.
 * initWebview loads the page, and initButton picks the label from the downloaded-book database and
 * the subscription flag. Read and Download write the date back into that same intent as
 * yyyy-MM-dd, with action=read added for Read, and finish with RESULT_OK for the caller. Purchase
 * opens the newsstand dialog instead.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingWebViewActivity extends BaseActivity {

    /**
     * Extra keys: callers put these names in the launching intent, and SEARCH_READ_KEY and
     * SEARCH_DATE are written back into it as the result.
     */
    public static final String URL_TITLE = "title";
    public static final String URL_KEY = "webview";
    public static final String SEARCH_MAG_ID_KEY = "mag_id";
    public static final String SEARCH_READ_KEY = "action";
    public static final String SEARCH_SUB_KEY = "sub";
    public static final String SEARCH_ACTION_READ = "read";
    public static final String SEARCH_DATE = "date";
    public static final String SEARCH_PAGE_NO = "pageNo";

    private String titleString;
    private String magId;
    private String magDate;
    private ImageView imgStatus;
    private TextView actionBtn;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_webview);
        ImageView back = findViewById(R.id.setting_webview_back);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        actionBtn = findViewById(R.id.webview_action_button);
        imgStatus = findViewById(R.id.iv_status);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.setting_webview_title);
        Bundle extras = getIntent().getExtras();
        // For example, pageNo "3" and title "Metro" give "Page 3, Metro, " followed by the date. A
        // missing extra shows as the text null.
        titleString = "Page " + extras.getString(SEARCH_PAGE_NO) + ", " + extras.getString(URL_TITLE) + ", " + extras.getString(SEARCH_DATE);
        magDate = extras.getString(SEARCH_DATE);
        magId = extras.getString(SEARCH_MAG_ID_KEY);

        TextView magDateTV = findViewById(R.id.tv_magazine_date);
        magDateTV.setText(magDate);
        title.setText(titleString);
        initWebview();
        initButton();
    }

    /**
     * Priority order: a downloaded copy wins over the subscription flag, which wins over Purchase.
     * The sub extra reads as false when absent.
     */
    private void initButton() {
        boolean isSub = getIntent().getExtras().getBoolean(SEARCH_SUB_KEY);
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(this);
        Cursor cursor = downloadedBookDB.getBook(getIntent().getStringExtra(SEARCH_MAG_ID_KEY));
        boolean isDownloaded = false;
        // The getCount check ends the loop at once on an empty cursor. A row counts as downloaded
        // when its userID matches the current user; for the GUEST user, any row counts.
        while (cursor.getCount() != 0 && cursor.moveToNext()) {
            String userid = cursor.getString(cursor.getColumnIndex("userID"));
            if (userid.equals(currentUser.getUserID()) || currentUser.getUserName().equals("GUEST")) {
                isDownloaded = true;
            }
        }
        if (isDownloaded) {
            actionBtn.setText("Read");
            imgStatus.setImageResource(R.drawable.ic_read);
            actionBtn.setVisibility(View.VISIBLE);
        } else if (isSub) {
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setText("Download");
            imgStatus.setImageResource(R.drawable.ic_download_read);
        } else {
            imgStatus.setImageResource(R.drawable.ic_purchase);
            actionBtn.setText("Purchase");
            actionBtn.setVisibility(View.VISIBLE);
        }

        String btn_status = (String)getIntent().getStringExtra(SEARCH_MAG_ID_KEY);
        // Without a magazine id the button is hidden, whatever label was chosen above.
        if (btn_status == null) {
            actionBtn.setVisibility(View.GONE);
        }
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView button = (TextView) v;
                // The action is picked by the visible label text, so these cases must match the
                // strings set above exactly.
                String btnText = button.getText().toString();

                if (!isNetworkAvailable()) {
                    createAlert(null, getString(R.string.dialog_noInternet_message), null).show();
                } else {

                switch (btnText) {
                    case "Purchase":
                        Bundle bundle = new Bundle();
                        bundle.putString("item_list", "Star Newsstand Redirection");
                        mFirebaseAnalytics.logEvent("popup_show", bundle);

                        AppUtils.INSTANCE.newStandDialogAndRedirect(SettingWebViewActivity.this);
                        break;
                    // A guest gets a login dialog and nothing more. Any other user gets
                    // action=read and falls through, with no break, into the default branch.
                    case "Read":
                        if (currentUser.getUserName().equals("GUEST")) {
                            DialogUtilities.showSingleButtonDialog(SettingWebViewActivity.this, "Login", "Please login to read epaper");
                            return;
                        } else {
                            getIntent().putExtra(SEARCH_READ_KEY, SEARCH_ACTION_READ);
                        }
                    default:
                        // "Download", "Read" and any other label return the date as yyyy-MM-dd
                        String date = getIntent().getStringExtra(SEARCH_DATE);
                        // Reorders the day, month and year fields, so DD/MM/YYYY becomes
                        // YYYY-MM-DD. Text that fails to parse is put back unchanged, so the
                        // caller may get either form.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try{
                            Date resultDate = formatter.parse(date);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(resultDate);
                            String newDate = newFormat.format(resultDate);
                            getIntent().putExtra("date", newDate);
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                            getIntent().putExtra("date", date);
                        }
                        // The launching intent, now carrying the added extras, goes back to the
                        // caller as the result.
                        setResult(RESULT_OK, getIntent());
                        finish();
                }
                }
            }

        });
    }

    /**
     * Pinch zoom is on but the on-screen zoom buttons are hidden. Wide viewport plus overview mode
     * first shows the page zoomed out to the screen width.
     */
    private void initWebview() {

        WebView webView = (WebView) findViewById(R.id.setting_webview);
        String weburlString = getIntent().getExtras().getString(URL_KEY);

        webView.loadUrl(weburlString);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // On a load error, a local fail page replaces the content and a no-internet
                // overlay is added on top. Its refresh button removes the overlay and retries the
                // original URL.
                View noInternetView = View.inflate(SettingWebViewActivity.this, R.layout.no_internet_view, null);
                Button refresh_button = noInternetView.findViewById(R.id.refresh_button_new);
                refresh_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.removeView(noInternetView);
                        webView.loadUrl(weburlString);
                    }
                });
                // The overlay is added only when the WebView holds no view with the overlay root's
                // id.
                if (webView.findViewById(noInternetView.getId()) == null) {
                    webView.loadUrl("file:///android_asset/fail.html");
                    webView.addView(noInternetView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

    }

}
