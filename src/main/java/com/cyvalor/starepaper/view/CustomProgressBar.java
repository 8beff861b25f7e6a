/*
 * A ProgressBar subclass that adds no behaviour; each of its three constructors passes its
 * arguments straight to the matching ProgressBar constructor.
 */
package com.cyvalor.starepaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context) {
		super(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
