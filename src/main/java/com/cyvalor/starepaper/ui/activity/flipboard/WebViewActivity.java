/*
 * Shows a web page in a portrait WebView, taking the address, an optional title and a share switch
 * from the launching Intent. onCreate reads those extras, sets up the WebView and loads the
 * address, in some cases adding an appview=true query flag. It then installs a WebViewClient that
 * rewrites followed links the same way, shows a fallback view when a load fails, and drives the
 * progress bar. A nested WebChromeClient swaps the WebView for a container that shows a custom
 * view, such as video, and allows rotation until that view is hidden. initButton wires the close
 * and optional share buttons, and initAd places a dismissible banner over the content.
 */
package com.cyvalor.starepaper.ui.activity.flipboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.ShareHelper;
import com.cyvalor.starepaper.view.customviews.AdBanner;
import com.google.android.gms.ads.AdListener;

public class WebViewActivity extends BaseActivity {

    private WebView webviews;
    private ProgressBar progressBar;

    /**
     * Set once in onCreate and never updated, so the link rewriting and the share button both keep
     * using the first address even after the user navigates.
     */
    String urlReceived = "";
    public static final String TITLE = "title";
    public static final String URL_KEY_TO_OPEN = "urlToOpen";
    public static final String ENABLE_SHARE_FEATURE = "enableShare";

    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipboard_webview_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar = (ProgressBar) findViewById(R.id.webview_loading_indi);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webviews = (WebView) findViewById(R.id.webView1);
        Intent receivedIntent = getIntent();

        if (receivedIntent != null) {
            urlReceived = receivedIntent.getStringExtra(URL_KEY_TO_OPEN);
            if (receivedIntent.getStringExtra(TITLE) != null) {
                String s = receivedIntent.getStringExtra(TITLE);
                tvTitle.setText(s);
            }
        }
        // API 19 and later draw the WebView on a hardware layer; older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= 19) {
            webviews.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webviews.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings webStting = webviews.getSettings();
        webStting.setJavaScriptEnabled(true);
        // A wide viewport with overview mode makes pages built for wide screens open zoomed out to
        // the screen width; pinch zoom stays on while the on-screen zoom buttons are hidden.
        webStting.setLoadWithOverviewMode(true);
        webStting.setUseWideViewPort(true);
        webStting.setBuiltInZoomControls(true);
        webStting.setDisplayZoomControls(false);

        // Examples: "a.php?id=5" loads as "a.php?id=5&appview=true", ".../flip_news.php" loads as
        // ".../flip_news.php?appview=true", and any other address without a query loads unchanged.
        if(urlReceived.contains("?")) {
            webviews.loadUrl(urlReceived + "&appview=true");
        } else {
            if(urlReceived.contains("flip_news.php")) {
                webviews.loadUrl(urlReceived + "?appview=true");
            } else {
                webviews.loadUrl(urlReceived);
            }
        }
        webviews.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                // Each error inflates a new no-internet view. Its refresh button reloads the
                // failing address and removes that view from the WebView.
                final View noInternet = View.inflate(WebViewActivity.this,R.layout.no_internet_view, null);
                noInternet.findViewById(R.id.refresh_button_new).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.loadUrl(failingUrl);
                        view.removeView(noInternet);
                    }
                });
                // The fallback view is added, with the local fail.html loaded behind it, only when
                // the WebView holds no child with that view's id, so repeated errors do not stack
                // copies.
                if (view.findViewById(noInternet.getId()) == null) {
                    view.loadUrl("file:///android_asset/fail.html");
                    view.addView(noInternet);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The flag is added only when urlReceived is a flip_news.php URL; the separator
                // depends on whether the clicked link already has a query string.
                if (url.contains("?") && urlReceived.contains("flip_news.php")) {
                    // Example with a flip_news.php start address: "x?y=1" becomes
                    // "x?y=1&appview=true" and "x" becomes "x?appview=true".
                    view.loadUrl(url + "&appview=true");
                } else {
                    if (urlReceived.contains("flip_news.php")) {
                        view.loadUrl(url + "?appview=true");
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Returning true tells the WebView that this code handled the link, so the page
                // arrives only through the loadUrl calls above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar stays visible from the start of each page load until
                // onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webviews.setWebChromeClient(new myWebChromeClient());

        initButton();
        // initAd runs after setContentView because it adds its banner into the
        // android.R.id.content root.
        initAd();
    }

    /**
     * Adds the banner as the last child of the content root, so it draws above the layout. Tapping
     * its close button or a failed ad load removes it again.
     */
    private void initAd(){
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        final AdBanner adBanner = new AdBanner(this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.removeView(adBanner);
            }
        });
        adBanner.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                rootView.removeView(adBanner);
            }
        });
        adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
        // Device layout type 0 is targeted as phone, and any other value as tablet.
        if(getDeviceLayoutType(this) == 0)
            adBanner.setCustomTargeting("flipboardcont", "phone");
        else
            adBanner.setCustomTargeting("flipboardcont", "tablet");
        rootView.addView(adBanner);
        adBanner.loadAd();
    }

    /**
     * Close finishes the activity. The share button is kept only when ENABLE_SHARE_FEATURE was
     * passed as true; the default is false, which hides it.
     */
    private void initButton() {
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent().getBooleanExtra(ENABLE_SHARE_FEATURE, false)) {
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the launch address, not the page currently shown, with an empty
                    // string as the second argument.
                    new ShareHelper(WebViewActivity.this, "", urlReceived, null).share();
                }
            });
        } else {
            findViewById(R.id.share).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pointing the WebView at about:blank replaces the loaded page when the activity is
        // destroyed.
        webviews.loadUrl("about:blank");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar home button behaves like Back; all other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shared between onCreate and myWebChromeClient: a non-null mCustomView means a custom view is
     * on screen in customViewContainer.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View mCustomView;
    private FrameLayout customViewContainer;

    /**
     * Handles custom views, the video loading view and JavaScript dialogs for the WebView, using
     * the activity's fields.
     */
    private class myWebChromeClient extends WebChromeClient{

        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback){
            // The orientation the page requests is ignored; both variants take the same path.
            onShowCustomView(view,callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // Only one custom view at a time: a second request is refused at once by telling its
            // callback that the view is hidden.
            if (mCustomView != null)
            {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webviews.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
            // The screen follows the sensor while the custom view shows; onHideCustomView restores
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();
            // When no custom view is showing, the base call runs and nothing else happens.
            if (mCustomView == null)
                return;

            webviews.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            // The callback is told after the view is detached, and mCustomView is cleared last so
            // the next show request is accepted.
            customViewCallback.onCustomViewHidden();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCustomView = null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and then reused for every later request.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result)
        {
            // Logs and cancels the prompt; returning true means WebView shows no prompt dialog of
            // its own.
            Log.d(getClass().getSimpleName(), "onJsPrompt");
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
            // Ignores the page's message and asks its own question. OK returns RESULT_OK to the
            // caller and closes the activity; Cancel only dismisses the dialog.
            new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage("Do you want to go to login page?")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(Activity.RESULT_OK);
                                     finish();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
            // The alert is confirmed at once, before the user answers, so the page's script goes
            // on without waiting for the dialog.
            result.confirm();
            return true;
        }

        public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result)
        {
            // Logs and cancels the confirm; returning true means WebView shows no dialog of its own.
            Log.d(getClass().getSimpleName(), "onJsConfirm");
            result.cancel();
            return true;
        }
    }
}
