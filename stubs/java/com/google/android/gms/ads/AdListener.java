// Stand-in for the Google Mobile Ads AdListener: ads are not loaded in this build (see AdLoader).
// Subclasses override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
