/*
 * A RelativeLayout that keeps the Context it was built with; onCustomTouch takes touch events but
 * has an empty body, so calling it changes nothing.
 */
package com.artifex.mupdfdemo.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InteractiveLayout extends RelativeLayout {
    Context mContext;

    public InteractiveLayout(Context context){
        super(context);
        this.mContext = context;
    }

    public void onCustomTouch(MotionEvent e){

    }
}
