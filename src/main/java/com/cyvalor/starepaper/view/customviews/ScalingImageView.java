/*
 * An ImageView that forces its height to keep the drawable's aspect ratio at whatever width it is
 * given.
 */
package com.cyvalor.starepaper.view.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScalingImageView extends ImageView {

    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // try to retrieve the scale for the resource
        Drawable d = getDrawable();
        float scaleParam = 1.0f;
        if (null != d) {
            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();
            // The drawable's width over its height gives the ratio, and height is set EXACTLY to
            // the width divided by that ratio. For example, a 400x200 drawable gives 2.0, so a
            // width of 1080 measures 540 high.
            scaleParam = ((float) intrinsicWidth) / intrinsicHeight;

            int specSize = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (specSize / scaleParam),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
