// Stand-in for the Google Mobile Ads PublisherAdView: ads are not loaded in this build. Answers its
// listener like AdLoader: "no fill" by default, or (AdLoader.fillAds) shows a solid colour and
// reports onAdLoaded; both posted on the main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;

public class PublisherAdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d("PublisherAdViewStub", "loadAd " + adUnitId + " " + request + " fill=" + AdLoader.fillAds);
        final boolean fill = AdLoader.fillAds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    setBackground(AdLoader.plainAdDrawable());
                    if (adListener != null) adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
