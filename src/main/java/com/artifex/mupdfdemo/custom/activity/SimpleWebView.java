/*
 * Shows the page at the URL passed in the intent extra "url", with JavaScript enabled. The two
 * client classes share one progress bar: a link click makes it visible and resets it to 0, the
 * chrome client moves it as loading advances, and each finished page hides it. Back presses step
 * through the page history before closing the activity.
 */
package com.artifex.mupdfdemo.custom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.artifex.mupdfdemo.R;

public class SimpleWebView extends Activity{
    public static final String URL_KEY = "url";
    private WebView webView;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_in_app);
        // Relies on the theme providing an action bar, since getActionBar returns null when there
        // is none.
        getActionBar().hide();

        ProgressBar progressBar = findViewById(R.id.webview_loading_indi);
        webView = findViewById(R.id.mupdf_webview);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new SpecialWebview(progressBar));
        webView.setWebChromeClient(new SpecialWebChromeClient(progressBar));

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        webView.loadUrl(url);
    }

    public class SpecialWebview extends WebViewClient {
        private ProgressBar progressBar;

        public SpecialWebview(ProgressBar progressBar){
            this.progressBar = progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    public class SpecialWebChromeClient extends WebChromeClient {
        ProgressBar progressBar;
        public SpecialWebChromeClient(ProgressBar progressBar){
            this.progressBar = progressBar;
        }
        //load progress here
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports progress from 0 to 100, which matches the bar's default maximum.
            progressBar.setProgress(progress);
        }
    }
}
