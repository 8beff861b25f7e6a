/*
 * Shows store information in a web fragment. The activity passes the URL from its "store_info_url"
 * intent extra to a SinChewEcommerceInfoFragment, which keeps it in its arguments under the same
 * key and returns it from getURL. On each resume the fragment turns off built-in zoom and installs
 * a fresh SinChewWebViewClient, whose URL override just defers to the base behaviour. The fragment
 * reports an empty title.
 */
package com.cyvalor.starepaper.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.ui.fragment.SinchewWebFragment;

public class SinChewEcomerceStoreInfoActivity extends SinchewWebActivity {
    public static String ECOMMERCE_STORE_INFO_URL = "store_info_url";

    @Override
    protected Fragment createFragment() {
        return SinChewEcommerceInfoFragment.getInstance(getIntent().getStringExtra(ECOMMERCE_STORE_INFO_URL));
    }

    public static class SinChewEcommerceInfoFragment extends SinchewWebFragment{
        /**
         * Keeping the URL in the arguments bundle lets it survive the fragment being recreated,
         * since getURL reads it back from there.
         */
        public static SinChewEcommerceInfoFragment getInstance(String url_store){

            SinChewEcommerceInfoFragment scf = new SinChewEcommerceInfoFragment();

            Bundle args = new Bundle();
            args.putString(ECOMMERCE_STORE_INFO_URL,url_store);

            scf.setArguments(args);
            return scf;
        }

        @Override
        public void onResume() {
            super.onResume();

            //Disable zooming feature
            getMainWebView().getSettings().setBuiltInZoomControls(false);

            // This runs after super.onResume, so the client set here replaces any client installed
            // there.
            reinitWebViewClient(new SinChewWebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view,url);
                }
            });
        }

        @Override
        protected String getURL() {
            return getArguments().getString(ECOMMERCE_STORE_INFO_URL);
        }

        @Override
        protected String getTitle() {
            return "";
        }
    }
}
