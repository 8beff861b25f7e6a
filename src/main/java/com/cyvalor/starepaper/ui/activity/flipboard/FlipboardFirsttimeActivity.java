/*
 * Shows the first step of a personalization web flow in a WebView, passing the customer ID from
 * the intent as a query parameter. The screen closes when the page navigates to the my-news mobile
 * URL, without setting a result. A JavaScript alert from the page is shown as a native dialog, and
 * its OK button closes the screen with RESULT_OK.
 */
package com.cyvalor.starepaper.ui.activity.flipboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvalor.starepaper.R;

public class FlipboardFirsttimeActivity extends Activity {
    /**
     * Intent extra key for the customer ID that goes into the first page's query string.
     */
    public static final String CUST_ID = "custID";
    private WebView webview;
    private String custID;

    private TextView skipBtn, setupBtn;
    private boolean step1 = true, step2 = false, step3 = false, step4 = false;

    /**
     * Base address of the personalization pages; the first page is this address plus "-Step1".
     */
    private String url = "http://portal.example/webapp/flipboard2/Personalize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flipboard_firsttime);

        initUI();
    }

    private void initUI() {
        this.getActionBar().hide();
        webview = (WebView) findViewById(R.id.webview);

        // Get custID
        custID = getIntent().getStringExtra(CUST_ID);

        // If the extra is missing, string concatenation puts the text "null" in the query.
        webview.loadUrl(url + "-Step1?custid=" + custID);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(this.getClass().getSimpleName(), "url = " + url);

                // An exact match on the my-news address closes the screen with no result set, so
                // the caller receives RESULT_CANCELED.
                if (url.equals("http://portal.example/webapp/flipboard2/my-news-mobile"))
                {
                    finish();
                }

                // The superclass returns false here, so the WebView still loads every URL,
                // including the one that triggers finish.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(FlipboardFirsttimeActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // OK on any page alert is treated as completion, and
                                        // RESULT_OK is reported to the caller.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                })
                        .create()
                        .show();
                return true;
            }
        });
    }

}
