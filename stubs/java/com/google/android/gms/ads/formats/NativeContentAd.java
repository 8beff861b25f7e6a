// Stand-in for the Google Mobile Ads NativeContentAd: ads are not loaded in this build (see
// AdLoader, which builds the plain ad when a run asks for one).
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final List<NativeAd.Image> images;

    public NativeContentAd(List<NativeAd.Image> images) {
        this.images = new ArrayList<>(images);
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }
}
