/*
 * Hosts a store purchase flow in a WebView and turns certain URLs into native dialogs and activity
 * results. The constructors read the login URL set from the hosting BaseActivity and install a
 * client whose shouldOverrideUrlLoading checks every navigation. Guests are sent to a login
 * prompt, status and cart URLs raise alerts, and every other URL loads in place. onPageFinished
 * records success or failure flags, and the next onPageStarted acts on them by finishing the
 * activity and broadcasting a refresh.
 */
package com.cyvalor.starepaper.view.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.SubscriptionPlan;
import com.cyvalor.starepaper.ui.activity.membership.LoginFragmentActivity;

import java.util.Set;

public class PurchaseWebView extends WebView {
    private BaseActivity tempActivity;
    public static final String PURCHASE_WEBVIEW_REQUEST_KEY = "purchase_webview";
    public static final int PURCHASE_WEBVIEW_REQUEST_CODE = 200;

    /**
     * URLs at which a guest user is stopped and asked to log in; shouldOverrideUrlLoading matches
     * them by exact string equality, so a URL with extra query text does not match.
     */
    private Set<String> PURCHASE_URL;
    ProgressBar progressBar;
    int currentHeight;
    /**
     * Set when a purchase success or failure page finishes loading, and by the cart rule;
     * onPageStarted checks them to close the activity.
     */
    boolean closeWindowWithSuccessAlert;
    boolean closeWindowWithFailAlert = false;
    /**
     * Suppresses repeat login prompts. It is set when the login or error dialog is shown and
     * cleared only by a button in the login dialog.
     */
    private boolean DIALOG_IS_SHOW = false;

    public PurchaseWebView(Context context) {
        super(context);
        initWebviewSetting();
    }

    public PurchaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebviewSetting();
    }

    public PurchaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebviewSetting();
    }

    /**
     * Must be called before the first page loads, because onPageStarted and onPageFinished toggle
     * this bar without a null check.
     */
    public void initProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebviewSetting() {

        // The view must be created with a BaseActivity context, or this cast throws during
        // construction.
        tempActivity = (BaseActivity) getContext();

        PURCHASE_URL = ((BaseActivity) getContext()).getSinChewURL().getWebLoginURL();

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        String userAgent = webSettings.getUserAgentString();
        // Inserts " Mobile" just before the last space-separated token when it is missing; for
        // example "A B C" becomes "A B Mobile C".
        if (!userAgent.contains("Mobile")) {
            StringBuffer strBufUserAgent = new StringBuffer(userAgent);
            strBufUserAgent.insert(userAgent.lastIndexOf(" "), " Mobile");
            userAgent = strBufUserAgent.toString();
            webSettings.setUserAgentString(userAgent);
        }
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            ProgressDialog dialogtestDialog = new ProgressDialog(getContext());

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {

                // Shows an error page with a native overlay whose refresh button retries the URL
                // that failed.
                final View noInternet = View.inflate(getContext(), R.layout.no_internet_view, null);
                final Button refreshButton = (Button) noInternet.findViewById(R.id.refresh_button_new);
                refreshButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        // Retries the original URL and removes the overlay, so a later error can
                        // add it again.
                        view.loadUrl(failingUrl);
                        view.removeView(noInternet);
                    }
                });

                // Adds the overlay only when no child with the layout root's id is already
                // attached, so repeated errors do not stack overlays.
                if (view.findViewById(noInternet.getId()) == null) {
                    view.loadUrl("file:///android_asset/fail.html");
                    view.addView(noInternet);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.getSettings().setDomStorageEnabled(true);
                // check network connection on every url request
                if (!tempActivity.isNetworkAvailable()) {
                    tempActivity.showNoConnectionDialog(getContext());
                    return true;
                }

                // The login prompt fires only for a guest hitting a listed URL while no prompt is
                // already up; otherwise the URL falls through to the later rules.
                if (PURCHASE_URL.contains(url) && BaseActivity.currentUser.getUserName().equals("GUEST") && !DIALOG_IS_SHOW) {
                    createRequestLoginDialog().show();
                    DIALOG_IS_SHOW = true;
                    return true;
                } else if (url.contains("status.php") && url.toLowerCase().contains("state=fail")) {
                    // Uri.getQueryParameter returns null when "message" is absent, and the dialog
                    // then shows no text.
                    String errorMessage = Uri.parse(url).getQueryParameter("message");
                    createCodeWrongDialog(errorMessage).show();
                    // Blocks taps until the next onPageFinished makes the view clickable again.
                    PurchaseWebView.this.setClickable(false);
                    DIALOG_IS_SHOW = true;
                    return true;
                } else if (url.toLowerCase().contains("/cart")) {
                    // Sets the close flag, hides the page, and then raises the alert, so any later
                    // page start finishes the activity.
                    closeWindowWithFailAlert = true;
                    view.setVisibility(INVISIBLE);
                    showSuccuessAlert();
                    return true;
                } else if (url.contains("status.php") && url.toLowerCase().contains("state=success")) {
                    view.setVisibility(INVISIBLE);
                    showSuccuessAlert();
                    return true;
                } else if (url.toLowerCase().contains("purchase_success.php")) {
                    view.setVisibility(INVISIBLE);
                    showSuccuessAlert();
                    return true;
                } else {
                    // Any other URL loads in this same view; returning true keeps the system from
                    // opening it elsewhere.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // A flag set by a previously finished page means the flow is over: the activity
                // finishes with RESULT_CANCELED and the e-paper screens get a local broadcast.
                if (closeWindowWithSuccessAlert || closeWindowWithFailAlert) {

                    ((BaseActivity) getContext()).setResult(Activity.RESULT_CANCELED);
                    ((BaseActivity) getContext()).finish();

                    // Ask the e-paper screens to refresh their data
                    Intent intent = new Intent("refresh-epaper");
                    intent.putExtra("refreshdata", "refresh");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {

                super.onPageFinished(view, url);
                progressBar.setVisibility(GONE);
                // Restores the taps that the status failure branch disabled.
                PurchaseWebView.this.setClickable(true);

                // Only the flag is set here; the activity closes on the next page start.
                if (url.toLowerCase().contains("purchase_success.php")) {
                    closeWindowWithSuccessAlert = true;
                }

                if (url.toLowerCase().contains("purchase_failure.php")) {
                    closeWindowWithFailAlert = true;
                }

            }

        });

    }

    /**
     * The alert cannot be dismissed with back or an outside tap, so OK is the only way out.
     */
    protected void showSuccuessAlert() {
        AlertDialog.Builder fail_dialog = new AlertDialog.Builder(getContext());
        fail_dialog.setTitle(R.string.store_purchase_success_title);
        fail_dialog.setMessage(R.string.store_purchase_success_message);
        fail_dialog.setCancelable(false);
        // OK returns RESULT_OK, opens the subscription plan screen, and finishes this activity.
        fail_dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgBox, int i) {

                ((BaseActivity) getContext()).setResult(Activity.RESULT_OK);
                ((BaseActivity) getContext()).startActivity(new Intent(getContext(), SubscriptionPlan.class));
                ((BaseActivity) getContext()).finish();
            }
        });

        fail_dialog.show();
    }

    protected void showFailAlert() {

        AlertDialog.Builder fail_dialog = new AlertDialog.Builder(getContext());
        fail_dialog.setMessage(R.string.store_purchase_fail_message);
        fail_dialog.setCancelable(false);
        fail_dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgBox, int i) {
                ((BaseActivity) getContext()).setResult(Activity.RESULT_OK);
                ((BaseActivity) getContext()).finish();
            }
        });

        fail_dialog.show();
    }

    /**
     * Builds the guest prompt: Login opens the login screen for a result, and Cancel reloads the
     * current page.
     */
    private AlertDialog.Builder createRequestLoginDialog() {
        AlertDialog.Builder requestLoginDialog = new AlertDialog.Builder(getContext());
        requestLoginDialog.setTitle(R.string.store_purchase_request_login_title);
        requestLoginDialog.setMessage(R.string.store_purchase_request_login_message);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared on either button, so the next guest navigation to a listed URL prompts
                // again.
                DIALOG_IS_SHOW = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(getContext(), LoginFragmentActivity.class);
                        // Tags the login request with request code 200 so the login screen and
                        // onActivityResult can recognise this flow.
                        intent.putExtra(PURCHASE_WEBVIEW_REQUEST_KEY, PURCHASE_WEBVIEW_REQUEST_CODE);
                        ((BaseActivity)getContext()).startActivityForResult(intent, PURCHASE_WEBVIEW_REQUEST_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        reload();
                        break;
                    default:
                        break;
                }
            }
        };

        requestLoginDialog.setPositiveButton("Login", dialogClickListener);
        requestLoginDialog.setNegativeButton("Cancel", dialogClickListener);
        return requestLoginDialog;
    }

    private AlertDialog.Builder createCodeWrongDialog(String errorMessage) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());

        errorDialog.setMessage(errorMessage);
        // A null listener means OK only dismisses the dialog.
        errorDialog.setPositiveButton("OK", null);
        return errorDialog;
    }
}
