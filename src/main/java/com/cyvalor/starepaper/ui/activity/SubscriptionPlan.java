/*
 * Shows a subscription page in a WebView, with the app version and device ID shown below it.
 * initStoreView chooses the page: guests get a fixed URL, and signed-in users get the
 * "subscription" URL saved in the "user" preferences. The on-screen back image and the system back
 * key apply the same history rule. When a started activity returns, the page is wiped and loaded
 * again.
 */
package com.cyvalor.starepaper.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.LoginUser;

public class SubscriptionPlan extends BaseActivity {
    /**
     * Shared by the page client, both back handlers and the reload in onActivityResult.
     */
    WebView webView;
    public static final String SHARE_PREFRENCES_NAME = "user";
    private SharedPreferences sp;
    Button promoButton;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan_layout);
        // The preferences must be opened before initStoreView runs, because it reads the
        // subscription URL from them.
        sp = getSharedPreferences(SHARE_PREFRENCES_NAME, MODE_PRIVATE);
        RelativeLayout webView_layout = (RelativeLayout) findViewById(R.id.webview_layout);
        webView = (WebView) webView_layout.findViewById(R.id.subscription_purchase_web);
        progressBar = (ProgressBar) webView_layout.findViewById(R.id.subscription_purchase_loading_indi);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new MyWebViewClient());
        initStoreView(webView);
        initImageView();
        initAppVersionAndDeviceID();
    }


    /**
     * Appends values to the label text already in the layout. The version label becomes its text,
     * a space, then versionName, and the device label works the same way with LoginUser's device
     * ID.
     */
    private void initAppVersionAndDeviceID() {
        TextView appversiontv;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            appversiontv = (TextView) findViewById(R.id.appversion);
            String verc = appversiontv.getText() + " " + version;
            appversiontv.setText(verc);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView device_id = (TextView) findViewById(R.id.device_id);
        LoginUser currentUser = new LoginUser(this);
        String verc = device_id.getText() + " " + currentUser.getDeviceID();
        device_id.setText(verc);
    }

    private void initImageView() {
        ImageView backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                String previousUrl = "";
                // The previous entry is read only when one exists. Otherwise previousUrl stays
                // empty and never matches about:blank.
                if (mWebBackForwardList.getCurrentIndex() > 0) {
                    previousUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                }
                if(webView.getUrl() != null && webView.getUrl().contains("fail.html"))
                    finish();
                // A blank previous entry marks the start of the reloaded page from
                // onActivityResult, so the screen closes instead of going back to an empty page.
                if (webView.canGoBack() && !previousUrl.contains("about:blank")) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void initStoreView(WebView webView) {
        String url = "https://newsstand.example/";
        // Signed-in users load the stored subscription URL, which is an empty string if none was
        // saved.
        if (!currentUser.getUserName().equals("GUEST"))
            url = sp.getString("subscription", "");
        webView.loadUrl(url);

    }


    @Override
    public void onBackPressed() {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String previousUrl = "";
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            previousUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        }
        if(webView.getUrl() != null && webView.getUrl().contains("fail.html"))
            finish();
        // This uses the same rule as the back image, except that leaving the page goes through the
        // default back handling.
        if (webView.canGoBack() && !previousUrl.contains("about:blank")) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is visible from each page start until that page finishes loading.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cache and history are cleared, then about:blank is loaded before the store page, which
        // leaves a blank entry that the back handlers treat as the start.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl("about:blank");
        initStoreView(webView);
    }
}
