/*
 * Shows the shop home page in the shared web fragment. It replaces the title bar contents with a
 * white ecommerce bar and sends each tapped link to SinChewEcomerceStoreInfoActivity instead of
 * loading it in place.
 */
package com.cyvalor.starepaper.ui.fragment.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.SinChewEcomerceStoreInfoActivity;
import com.cyvalor.starepaper.ui.fragment.SinchewWebFragment;

public class SinChewEcommerceHomeWebViewFragment extends SinchewWebFragment {


    @Override
    public void onResume() {
        super.onResume();


        // Installed on every resume, replacing the base client set in onCreateView. As a
        // SinChewWebViewClient subclass it keeps the error and progress handling.
        reinitWebViewClient(new SinChewWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent storeInfoAct = new Intent(getActivity(), SinChewEcomerceStoreInfoActivity.class);
                storeInfoAct.putExtra(SinChewEcomerceStoreInfoActivity.ECOMMERCE_STORE_INFO_URL, url);
                startActivity(storeInfoAct);

                return true;
            }
        });
    }

    @Override
    protected void initTitleBar(RelativeLayout titleBar) {
        // The base back-button and title wiring does not run here, so the back field stays null in
        // this fragment.
        titleBar.removeAllViews();

        View v = View.inflate(getActivity(), R.layout.ecommerce_title_bar_layout,null);
        titleBar.addView(v);

        titleBar.setBackgroundColor(Color.WHITE);

    }

    @Override
    protected String getURL() {
        return "http://shop.example/ecom/home.php";
    }
}
