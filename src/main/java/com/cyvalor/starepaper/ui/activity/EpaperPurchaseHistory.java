/*
 * Shows the page whose address arrives in the "url" intent extra inside a JavaScript-enabled
 * WebView, and logs a "view_screen" analytics event with screen name "Subscription". A custom
 * WebViewClient fetches that one address itself through OkHttp so it can attach the stored bearer
 * token, and leaves every other resource to the WebView. Load errors, and HTTP errors on the main
 * frame, replace the WebView with a no-internet message. The progress bar is hidden once a page
 * finishes.
 */
package com.cyvalor.starepaper.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppPreference;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EpaperPurchaseHistory extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_epaper_purchase_history);

        final WebView mWebView = (WebView) findViewById(R.id.sinchew_webView);
        final TextView noInternet = (TextView) findViewById(R.id.tv_no_internet);

        final WebSettings webSettings = mWebView.getSettings();
        // The status bar turns black. API 23 and above use the theme-aware getColor, API 21 and 22
        // use the older call, and earlier versions keep the default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black, this.getTheme()));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        final Intent i = getIntent();
        final String value = i.getStringExtra("url");
        webSettings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport fits the page to the screen width, and built-in zoom
        // lets the user pinch in.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);

        final ProgressBar pb = (ProgressBar) findViewById(R.id.webview_loading_indi);

        mWebView.loadUrl(value);


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                pb.setVisibility(View.INVISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    // Only a request whose URL equals the trimmed extra is intercepted, so an
                    // extra with a trailing space still matches the request for the same address
                    // without it. Images, scripts and other sub-resources take the default path.
                    if (!request.getUrl().toString().equals(value.trim())) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    // shouldInterceptRequest runs off the UI thread, which allows the synchronous
                    // execute here; FirebasePerfOkHttpClient wraps the call so Performance
                    // Monitoring records it.
                    OkHttpClient httpClient = new OkHttpClient();
                    // The token is read from the app preferences under "authbearer" and sent as
                    // "Bearer " followed by the token.
                    String token = AppPreference.Companion.getInstance(App.instance).getString("authbearer").toString();

                    Request httpRequest = new Request.Builder()
                            .url(value.trim()) // avoids url with trailing space
                            .addHeader("Authorization", "Bearer " + token)
                            .build();

                    Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(httpRequest));
                    // The MIME type is left null, and the charset argument takes the
                    // content-encoding response header, or "utf-8" when that header is absent. The
                    // body stream is handed to the WebView unread.
                    return new WebResourceResponse(null, response.header("content-encoding", "utf-8"),
                            response.body().byteStream());
                } catch (Exception e) {
                    return super.shouldInterceptRequest(view, request);
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Unlike the HTTP-error handler below, this one hides the page for any load error,
                // including one for a sub-resource.
                mWebView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors on sub-resources are ignored; only a failing main document hides the
                // page.
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        final ImageView backBtn = (ImageView) findViewById(R.id.backImg);
        backBtn.setOnClickListener(v -> onBackPressed());

        // Add EventLog
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Subscription");
        mFirebaseAnalytics.logEvent("view_screen", params);
    }
}
