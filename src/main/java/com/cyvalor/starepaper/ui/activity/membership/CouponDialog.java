/*
 * Shows a coupon page in a dialog-style activity with a custom title bar and reports the outcome
 * to the caller. onCreate sets up the window and close button, then loads an address built from
 * the API base, the current user's id and the couponKey extra. When a followed link contains
 * "fail" or "success", state and message extras are put on the activity's own Intent and
 * closeWindow is set. The next finished page load then returns that Intent with RESULT_OK. The
 * close button returns RESULT_CANCELED with no data.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;

public class CouponDialog extends BaseActivity{

    private int LAYOUT_MAIN = R.layout.store_webview_preview;
    private int LAYOUT_ACTION_BAR = R.layout.store_webview_actionbar_layout;
    private int LAYOUT_WEBVIEW = R.id.store_purchase_webview;
    private int LAYOUT_PROGRESS_BAR = R.id.store_purchase_indicator;
    private WebView couponWebView;
    private int IMAGE_CLOSE_WEBVIEW = R.id.store_webview_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        iniButton();
        initCouponView();

    }

    /**
     * Set in shouldOverrideUrlLoading and read in onPageFinished; once true, the activity finishes
     * after the next page finishes loading.
     */
    private boolean closeWindow = false;

    private void initWindow(){
        // The window feature must be requested before setContentView; setFeatureInt then puts the
        // action bar layout in as the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LAYOUT_MAIN);
        setFinishOnTouchOutside(false);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LAYOUT_ACTION_BAR);
    }

    private void iniButton(){
        ImageView closeButton = (ImageView) findViewById(IMAGE_CLOSE_WEBVIEW);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Finds and sets up the WebView on first use only; initCouponView and onBackPressed both reach
     * it through here.
     */
    private WebView getWebView(){
        if(couponWebView == null) {
            couponWebView = (WebView) findViewById(LAYOUT_WEBVIEW);
            final ProgressBar progressbar = (ProgressBar) findViewById(LAYOUT_PROGRESS_BAR);
            couponWebView.getSettings().setJavaScriptEnabled(true);
            couponWebView.getSettings().setLoadWithOverviewMode(true);
            couponWebView.getSettings().setUseWideViewPort(true);
            couponWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The whole URL is matched without regard to case, and "fail" is tested first,
                    // so a URL holding both words takes this branch. For example,
                    // ".../Fail?state=2&message=Expired" stores state "2" and message "Expired"; a
                    // missing parameter is stored as null.
                    if(url.toLowerCase().contains("fail")){
                        Uri uri = Uri.parse(url);
                        String state = uri.getQueryParameter("state");
                        String message = uri.getQueryParameter("message");
                        closeWindow = true;
                        getIntent().putExtra("state",state);
                        getIntent().putExtra("message",message);
                    } else if (url.toLowerCase().contains("success")) {
                        closeWindow = true;
                        getIntent().putExtra("state",getString(R.string.store_purchase_success_title));
                        getIntent().putExtra("message",getString(R.string.store_purchase_success_message));
                    }
                    // The link still loads in this WebView whatever the branch.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressbar.setVisibility(View.GONE);
                    if(closeWindow) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            });
        }
        return couponWebView;
    }

    private void initCouponView(){
        // The two format arguments, the user id and then the couponKey extra, fill the
        // placeholders of url_coupon_php after it is appended to the API base address.
        String urlToRequest = String.format(getSinChewURL().getAPIURL() + getString(R.string.url_coupon_php), currentUser.getUserID(), getIntent().getStringExtra("couponKey"));
        getWebView().loadUrl(urlToRequest);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if(getWebView().canGoBack()){
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
