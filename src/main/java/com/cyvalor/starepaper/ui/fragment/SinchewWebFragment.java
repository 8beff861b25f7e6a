/*
 * Hosts a WebView that loads the page returned by getURL(), with a title bar, a loading indicator
 * and a no-internet message. onCreateView inflates the layout, hides the activity's action bar,
 * calls initTitleBar, configures and loads the WebView, attaches a SinChewWebViewClient and logs a
 * view_screen analytics event. Subclasses change the page, title bar, back action and link
 * handling by overriding the protected hooks. Most hooks read rootView or mainWebView, so they
 * must be called only after onCreateView has set those fields. The client shares the fragment's
 * progressBar, mainWebView and noInternet views to show loading and failure states.
 */
package com.cyvalor.starepaper.ui.fragment;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SinchewWebFragment extends Fragment {

    WebView mainWebView;
    View rootView;
    ImageView back;
    private ProgressBar progressBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView noInternet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.sinchew_web_layout, container, false);
        progressBar = rootView.findViewById(R.id.webview_loading_indi);

        // analytics
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        noInternet = rootView.findViewById(R.id.tv_no_internet);

        // This is the framework ActionBar from getActionBar(), and the null check covers
        // activities that have none.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Runs before the WebView is looked up, so an override may use rootView but not
        // mainWebView.
        initTitleBar((RelativeLayout) rootView.findViewById(R.id.flipboard_webview_title));

        mainWebView = rootView.findViewById(R.id.sinchew_webView);
        // Overview mode with a wide viewport scales the page to fit the screen width, and
        // JavaScript and pinch zoom are enabled for the site.
        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.getSettings().setUseWideViewPort(true);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.loadUrl(getURL());

        mainWebView.setWebViewClient(new SinChewWebViewClient());

        Bundle params = new Bundle();
        // Subclasses inherit onCreateView, so they log this same screen name.
        params.putString("screen_name", "Website");
        mFirebaseAnalytics.logEvent("view_screen", params);

        return rootView;
    }

    /**
     * The titleBar argument is not used here, because the back button and title are looked up from
     * rootView. In this class getTitle returns the layout's own text, so the title is unchanged
     * unless getTitle is overridden.
     */
    protected void initTitleBar(RelativeLayout titleBar){
        back = rootView.findViewById(R.id.backImg);
        back.setOnClickListener(getBackButtonOnClick());
        TextView title = rootView.findViewById(R.id.sinchew_webview_title);
        title.setText(getTitle());
    }

    protected WebView getMainWebView(){
        return mainWebView;
    }
    protected void reinitWebViewClient(SinChewWebViewClient sinChewWebViewClient){
        mainWebView.setWebViewClient(sinChewWebViewClient);
    }

    protected String getTitle(){
        TextView title = rootView.findViewById(R.id.sinchew_webview_title);
        return title.getText().toString();
    }

    /**
     * The default back action closes the hosting activity rather than stepping back through the
     * WebView history.
     */
    protected View.OnClickListener getBackButtonOnClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE.
     */
    protected void hideTitleBar(){
        rootView.findViewById(R.id.flipboard_webview_title).setVisibility(View.INVISIBLE);
    }
    protected void showTitleBar(){
        rootView.findViewById(R.id.flipboard_webview_title).setVisibility(View.VISIBLE);
    }
    protected String getURL(){
        return "https://www.newspaper.example";
    }

    /**
     * A load error for the main page hides the whole page behind the no-internet text.
     */
    public class SinChewWebViewClient extends WebViewClient {

        /**
         * Any error reported through this older four-argument callback replaces the page with the
         * no-internet text, whatever resource failed.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mainWebView.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors on subresources such as images or scripts leave the page visible, and
            // only a failed main document shows the message.
            if (request.isForMainFrame()) {
                mainWebView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
            super.onReceivedHttpError(view, request, errorResponse);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown for every page start, including links routed through shouldOverrideUrlLoading,
            // and hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to a browser.
            view.loadUrl(url);
            return true;
        }
    }
}
