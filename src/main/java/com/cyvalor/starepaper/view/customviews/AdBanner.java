package com.cyvalor.starepaper.view.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvalor.starepaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * A smart banner for the bottom of a screen, with a close button. The banner stays hidden until
 * an ad has loaded; the owner's AdListener hears every load result, and the owner removes the
 * banner when it fails or when the close button is tapped.
 */
public class AdBanner extends FrameLayout {

    private final PublisherAdView mAdView;
    private final View mAdCloseBtn;
    private final PublisherAdRequest.Builder mAdRequestBuilder = new PublisherAdRequest.Builder();
    private AdListener mAdListener;

    public AdBanner(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ad_banner_layout, this, true);
        mAdView = (PublisherAdView) findViewById(R.id.ad_banner_view);
        mAdCloseBtn = findViewById(R.id.ad_banner_close_btn);

        // Nothing shows until there is an ad to show.
        setVisibility(View.GONE);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setVisibility(View.VISIBLE);
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void setAdCloseBtnClickListener(View.OnClickListener listener) {
        mAdCloseBtn.setOnClickListener(listener);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdView.setAdUnitId(adUnitId);
    }

    /**
     * Passes an extra key:value pair to the ad request; takes effect on the next loadAd().
     */
    public void setCustomTargeting(String key, String value) {
        mAdRequestBuilder.addCustomTargeting(key, value);
    }

    public void loadAd() {
        mAdView.loadAd(mAdRequestBuilder.build());
    }
}
