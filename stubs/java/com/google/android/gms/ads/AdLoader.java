// Stand-in for the Google Mobile Ads AdLoader: the served play-services-ads needs manifest values
// and a network this build does not have. By default every load answers "no ad"
// (onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper). When a run sets fillAds, a
// plain content ad is served: one image whose drawable is a solid ColorDrawable.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

public class AdLoader {
    /** Run-chosen switch: true serves a plain ad, false (default) answers "no fill". */
    public static volatile boolean fillAds = false;
    /** Colour of the served ad's image. */
    public static volatile int adColor = Color.DKGRAY;

    private final String adUnitId;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        this.adUnitId = b.adUnitId;
        this.contentListener = b.contentListener;
        this.adListener = b.adListener;
    }

    public static void setFillAds(boolean fill) {
        fillAds = fill;
    }

    /** A solid-colour drawable standing in for an ad creative. */
    public static Drawable plainAdDrawable() {
        return new ColorDrawable(adColor);
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d("AdLoaderStub", "loadAd " + adUnitId + " " + request + " fill=" + fillAds);
        final boolean fill = fillAds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    if (contentListener != null) {
                        NativeAd.Image image = new NativeAd.Image() {
                            private final Drawable drawable = plainAdDrawable();

                            @Override
                            public Drawable getDrawable() {
                                return drawable;
                            }
                        };
                        contentListener.onContentAdLoaded(new NativeContentAd(Collections.singletonList(image)));
                    }
                    if (adListener != null) adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
