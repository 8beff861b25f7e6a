// Stand-in for the Google Mobile Ads NativeAd: ads are not loaded in this build (see AdLoader).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
