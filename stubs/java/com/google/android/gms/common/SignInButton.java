// Stand-in for Play services' SignInButton: the real Play services artifacts (and their generated
// R classes) are not on this class path. A plain clickable FrameLayout with a size setting.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private int size = SIZE_STANDARD;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setSize(int buttonSize) {
        this.size = buttonSize;
        requestLayout();
    }
}
