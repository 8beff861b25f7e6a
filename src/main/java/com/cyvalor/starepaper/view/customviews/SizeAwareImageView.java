package com.cyvalor.starepaper.view.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * In fetching the image size for ImageView, we need to take into consideration
 * the ImageView's bound & scale type, and do some math, while finally multiply with
 * the Drawable's intrinsic bounds.
 * There is now a much easier way:
 * 		1. Subclass from ImageView to extends it, and override {@link ImageView#onMeasure(int, int)}
 * 		2. Call {@link ImageView#getImageMatrix()} and retrieve the scales from {@link Matrix}
 * 		3. Call {@link ImageView#getDrawable()} and obtain the orignal image's width & height
 * 		4. Multiple the scale with the orignal image's dimension
 */
public class SizeAwareImageView extends ImageView {

	// our actual size
	private int actW;
	/**
	 * Both values stay 0 until a measure pass runs with a drawable set. They keep their last
	 * values if the drawable is later removed.
	 */
	private int actH;

	public SizeAwareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SizeAwareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeAwareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final Matrix matrix = getImageMatrix();
		final float[] values = new float[9];
		matrix.getValues(values);

		// Only the scale entries are read, and translation is ignored, so the result is the drawn
		// size, not its position. For example, a 1000x500 image at scale 0.36 gives 360x180.
		final float sx = values[Matrix.MSCALE_X];
		final float sy = values[Matrix.MSCALE_Y];

		final Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		final int origW = d.getIntrinsicWidth();
		final int origH = d.getIntrinsicHeight();

		actW = Math.round(origW * sx);
		actH = Math.round(origH * sy);
	}

	/**
	 * Size from the most recent measure pass that had a drawable.
	 */
	public int getSourceWidth() {
		return actW;
	}

	public int getSourceHeight() {
		return actH;
	}
}
