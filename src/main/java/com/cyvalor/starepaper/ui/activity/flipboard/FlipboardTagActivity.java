/*
 * Loads the URL passed in the intent into a WebView on a tag tab, with a bar of tab buttons and a
 * menu button. Tapping another tab or the menu closes the screen and returns RESULT_OK with the
 * button's code in the BTN_SELECTED extra. Tapping the tag tab reloads the page. A JavaScript
 * alert from the page asks whether to log in, and OK returns RESULT_OK with NEED_LOGIN set to
 * true. A progress dialog covers each page load until it finishes or fails.
 */
package com.cyvalor.starepaper.ui.activity.flipboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvalor.starepaper.R;

public class FlipboardTagActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for the page to load.
     */
    public static final String URL = "url";
    public static final String NEED_LOGIN = "needLogin";
    /**
     * Result extra key whose value is one of the BTN_ codes 1 to 4 below.
     */
    public static final String BTN_SELECTED = "btnSelected";
    public static final int BTN_ALL_NEWS = 1;
    public static final int BTN_MY_NEWS = 2;
    public static final int BTN_NEARBY_NEWS = 3;
    public static final int BTN_MENU = 4;
    public static final int TAG_REQUEST = 1002;
    private WebView webView;
    private ProgressDialog progressDialog;
    private ImageView allNewsBtn, myNewsBtn, nearbyNewsBtn, tagBtn, menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flipboard_tag);

        initUI();
        showWebview();
    }

    private void showWebview() {
        // Reads the URL again on every call, so the tag tab reloads the same page and sets new
        // clients each time.
        String url = getIntent().getStringExtra(URL);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start creates and shows a new dialog in this field. The finish and
                // error handlers dismiss the dialog the field holds at that moment.
                progressDialog = new ProgressDialog(FlipboardTagActivity.this);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so the user cannot dismiss it while the page loads.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A load error closes the progress dialog and shows a short toast.
                Toast.makeText(getApplicationContext(), "Failed ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true with no other action drops every navigation the page starts, so
                // links never open, here or anywhere else.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d(this.getClass().getSimpleName(), "onJsAlert");
                // Every page alert shows this fixed login question, and the page's own message
                // text is not displayed.
                new AlertDialog.Builder(FlipboardTagActivity.this)
                        .setMessage("Do you want to go to login page?")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The login request is returned as an extra, and the
                                        // caller decides what to open.
                                        Intent i = new Intent();
                                        i.putExtra(NEED_LOGIN, true);
                                        setResult(RESULT_OK, i);
                                        finish();
                                    }
                                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel keeps the user on this screen.
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                // The alert is confirmed and reported as handled, so only this dialog is shown.
                result.confirm();
                return true;
            }
        });
    }

    private void initUI() {
        this.getActionBar().hide();
        webView = (WebView) findViewById(R.id.webview);

        allNewsBtn = (ImageView) findViewById(R.id.all_news_btn);
        myNewsBtn = (ImageView) findViewById(R.id.my_news_btn);
        nearbyNewsBtn = (ImageView) findViewById(R.id.nearby_news_btn);
        tagBtn = (ImageView) findViewById(R.id.tag_news_btn);
        menu = (ImageView) findViewById(R.id.navImge);

        allNewsBtn.setOnClickListener(this);
        myNewsBtn.setOnClickListener(this);
        nearbyNewsBtn.setOnClickListener(this);
        tagBtn.setOnClickListener(this);
        menu.setOnClickListener(this);

        // Only the tag button is highlighted, because this screen is the tag tab.
        allNewsBtn.setSelected(false);
        nearbyNewsBtn.setSelected(false);
        myNewsBtn.setSelected(false);
        tagBtn.setSelected(true);
    }


    @Override
    public void onClick(View v) {
        // One intent per click; it is filled only in the cases that finish the screen.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.all_news_btn:
                i.putExtra(BTN_SELECTED, BTN_ALL_NEWS);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.nearby_news_btn:
                i.putExtra(BTN_SELECTED, BTN_NEARBY_NEWS);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.my_news_btn:
                i.putExtra(BTN_SELECTED, BTN_MY_NEWS);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.tag_news_btn:
                // The tag tab is already shown, so tapping it reloads the page instead of closing
                // the screen.
                showWebview();
                break;
            // The menu case is last, so the missing break has no effect.
            case R.id.navImge:
                i.putExtra(BTN_SELECTED, BTN_MENU);
                setResult(RESULT_OK, i);
                finish();
        }
    }
}
