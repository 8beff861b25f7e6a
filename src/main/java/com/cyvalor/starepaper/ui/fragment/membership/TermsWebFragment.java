/*
 * Shows the page named by the term_url string as the fragment's entire view, using a WebView
 * created in code. The client shows a "Loading" ProgressDialog while a page loads and dismisses
 * any earlier dialog before making a new one, so only one is ever visible. Links open in the same
 * WebView.
 */
package com.cyvalor.starepaper.ui.fragment.membership;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;

public class TermsWebFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        WebView termsWebView = new WebView(getActivity());
        // Overview mode with a wide viewport fits the page to the screen width. JavaScript stays
        // disabled by default.
        termsWebView.getSettings().setLoadWithOverviewMode(true);
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.loadUrl(getString(R.string.term_url));
        termsWebView.setWebViewClient(new WebViewClient() {

            // Held per client. It stays null until the first onPageStarted and is not cleared
            // after dismissal.
            ProgressDialog loadingProgress;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A page can start again, for example on a redirect, before onPageFinished runs,
                // so the old dialog is dismissed before it is replaced.
                if (loadingProgress != null) {
                    loadingProgress.dismiss();
                }
                loadingProgress = new ProgressDialog(getActivity());
                loadingProgress.setMessage("Loading");
                loadingProgress.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
               if(loadingProgress != null) {
                    loadingProgress.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL keeps navigation in this WebView.
                view.loadUrl(url);
                return true;
            }
        });


        return termsWebView;
    }
}
