/*
 * Shows the terms page in a WebView, with the URL taken from a string resource and the action bar
 * hidden; a back image closes the screen.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvalor.starepaper.R;

public class TermsRegisterActivity extends Activity {
	
	private ImageView backImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_terms_layout);

		ActionBar bar = getActionBar();
		// The theme may provide no action bar, in which case getActionBar() returns null.
		if (bar != null)
		{
			bar.hide(); //hide action bar
		}

		
		initWebView();
		ImageViewClick();
	}
	
	private void initWebView()
	{
		WebView terms_webview = (WebView)this.findViewById(R.id.terms_webview);
		
		// Together these two settings lay out the page at its own viewport width and zoom out so
		// it fits the screen width.
		terms_webview.getSettings().setLoadWithOverviewMode(true);
		terms_webview.getSettings().setUseWideViewPort(true);
		
		// JavaScript is enabled before loadUrl, so it applies to the terms page from the first
		// load.
		terms_webview.getSettings().setJavaScriptEnabled(true);
		terms_webview.loadUrl(this.getString(R.string.term_url));
	}
	
	/**
	 * Binds the back image to finish(), returning to whichever screen opened the terms.
	 */
	private void ImageViewClick()
    {
		backImage = (ImageView)this.findViewById(R.id.terms_register_backimage);
    	backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TermsRegisterActivity.this.finish();
            }
        });
    }

}
