/*
 * Activity styled as a dialog that hosts a purchase web page for the current user. onCreate sets
 * up the window and layout first, then wires the close button, then loads a URL. That URL is built
 * from the API base and a format resource, filled with the user ID and the purchase page plus a
 * copydate taken from the launching intent. When a child activity returns for a logged-in user,
 * the page is reloaded through the same redirect and other screens are told to refresh. Back
 * presses step through web history until a success page or a blank entry is reached.
 */
package com.cyvalor.starepaper.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.view.customviews.PurchaseWebView;

public class PurchaseDialog extends BaseActivity {
    /**
     * Intent extra key read in both load paths; if the extra is absent, Java string concatenation
     * yields "copydate=null".
     */
    public static String PURCHASE_ONE_DAY_DAY_KEY = "date_need_to_buy";

    private PurchaseWebView purchaseWebView;
    private int
            LAYOUT_MAIN = R.layout.store_webview_preview,
            LAYOUT_ACTION_BAR = R.layout.store_webview_actionbar_layout,
            LAYOUT_WEBVIEW = R.id.store_purchase_webview,
            LAYOUT_PROGRESS_BAR = R.id.store_purchase_indicator,
            IMAGE_CLOSE_WEBVIEW = R.id.store_webview_close;

    /**
     * Lazily finds the view and attaches the progress bar once. It must run after setContentView
     * in initWindow, or findViewById returns null and initProgressBar throws.
     */
    private PurchaseWebView getWebView() {

        if (purchaseWebView == null) {
            purchaseWebView = (PurchaseWebView) findViewById(LAYOUT_WEBVIEW);
            purchaseWebView.initProgressBar((ProgressBar) findViewById(LAYOUT_PROGRESS_BAR));
        }
        return purchaseWebView;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initWindow sets the content view that iniButton and initStoreView look up
        // by id.
        initWindow();
        iniButton();
        initStoreView();
    }

    private void initStoreView() {
        getWebView().getSettings().getUserAgentString();
        String purchaseDate = getIntent().getStringExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY);
        String loadUrl = String.format(getSinChewURL().getAPIURL() + getString(R.string.url_autoRedirectWithLoginUser_php),
                currentUser.getUserID(),
                getSinChewURL().getWebPurchaseURL() + "?copydate=" + purchaseDate);


        getWebView().loadUrl(loadUrl);
    }

    private void iniButton() {
        ImageView close = ((ImageView) findViewById(IMAGE_CLOSE_WEBVIEW));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports cancellation to whichever activity started this one for a result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }


    private void initWindow() {
        // Android requires the custom title feature to be requested before setContentView; its
        // layout is applied afterwards with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LAYOUT_MAIN);
        setFinishOnTouchOutside(false);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LAYOUT_ACTION_BAR);

        // phone layout: stretch the dialog to full width
        if (getDeviceLayoutType(PurchaseDialog.this) == 0) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Guest users skip the reload and the refresh broadcast.
        if (!currentUser.getUserName().equals("GUEST")) {
            String purchaseDate = getIntent().getStringExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY);
            String loadUrl = String.format(getSinChewURL().getAPIURL() + getString(R.string.url_autoRedirectWithLoginUser_php),
                    currentUser.getUserID(),
                    getWebView().getUrl() + "?copydate=" + purchaseDate);

            getWebView().loadUrl(loadUrl);
            //refresh epaper data
            Intent refreshData = new Intent("refresh-epaper");
            refreshData.putExtra("refreshdata", "refresh");
            LocalBroadcastManager.getInstance(PurchaseDialog.this).sendBroadcast(refreshData);


        }
    }

    @Override
    public void onBackPressed() {
        WebBackForwardList mWebBackForwardList = getWebView().copyBackForwardList();
        // Stays empty when the current entry is the first in history, for example index 0.
        String historyUrl = "";

        if (mWebBackForwardList.getCurrentIndex() > 0) {
            historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        }

        // Once the status page reports success, Back closes the dialog instead of returning to the
        // payment form.
        if (getWebView().getUrl().contains("status.php") &&
                getWebView().getUrl().toLowerCase().contains("state=success")) {
            super.onBackPressed();
            return;
        }

        // A previous entry of about:blank is treated as the start of history, so Back closes the
        // dialog rather than showing a blank page.
        if (getWebView().canGoBack() && !historyUrl.contains("about:blank")) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }


}
