// Stand-in for the (customised) Spotlight library's state listener: the library is not served.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
