/*
 * Shows the registration conditions from a URL held in string resources in a WebView with
 * JavaScript on, hides the action bar, and closes when the back image is tapped.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvalor.starepaper.R;

public class ConditionRegisterActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_condition_layout);

        ActionBar actionBar = getActionBar();

        if (actionBar != null)
            actionBar.hide();

        initWebView();
        ImageViewClick();
    }



    private void initWebView(){
        WebView conditionWebView = (WebView) findViewById(R.id.conditions_webview);
        // A wide viewport with overview mode opens the page zoomed out to fit the screen width.
        conditionWebView.getSettings().setLoadWithOverviewMode(true);
        conditionWebView.getSettings().setUseWideViewPort(true);
        conditionWebView.getSettings().setJavaScriptEnabled(true);
        conditionWebView.loadUrl(getString(R.string.condition_url));
    }

    private void ImageViewClick(){
        ImageView condition_register_backimage = (ImageView) findViewById(R.id.condition_register_backimage);

        condition_register_backimage.setOnClickListener(v -> finish());
    }


}
