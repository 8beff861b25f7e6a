/*
 * Shows a title-less dialog with a transparent background listing article actions, and forwards
 * each button press to the Callbacks supplied by the owning activity. The close button dismisses
 * the dialog; the other buttons leave it open, so each callback decides what happens next.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.artifex.mupdfdemo.R;

public class MoreOptionsTTS extends Dialog implements View.OnClickListener {
	public static interface Callbacks {
		void onSharePressed();
		void onPageviewPressed();
		void onCopyPressed();
		void onListenPressed();
		void onPrintPressed();
	}

	private Callbacks mCallbacks;

	private View mBtnClose;
	private View mBtnShare;
	private View mBtnViewPage;
	private View mBtnCopy;
	private View mBtnListen;
	private View mBtnPrint;

	public MoreOptionsTTS(Activity ctx, Callbacks callbacks) {
		super(ctx);
		mCallbacks = callbacks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ColorDrawable(0) is fully transparent, so only the layout's own background shows.
		// requestWindowFeature has to run before setContentView, because window features cannot
		// change once content is set.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.more_options_layout);

		mBtnClose = findViewById(R.id.close_btn);
		mBtnCopy = findViewById(R.id.copy_btn);
		mBtnListen = findViewById(R.id.listen_btn);
		mBtnPrint = findViewById(R.id.print_btn);
		mBtnShare = findViewById(R.id.share_btn);
		mBtnViewPage = findViewById(R.id.pageview_btn);

		mBtnClose.setOnClickListener(this);
		mBtnCopy.setOnClickListener(this);
		mBtnListen.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnViewPage.setOnClickListener(this);
		mBtnPrint.setOnClickListener(this);
	}

	@Override
	public void onClick(View btn) {
		// Dispatch is by view id, so a view without one of these ids does nothing.
		int id = btn.getId();
		if (id == R.id.close_btn) dismiss();

		else if (id == R.id.share_btn) mCallbacks.onSharePressed();

		else if (id == R.id.pageview_btn) mCallbacks.onPageviewPressed();

		else if (id == R.id.copy_btn) mCallbacks.onCopyPressed();

		else if (id == R.id.listen_btn) mCallbacks.onListenPressed();
        else if (id == R.id.print_btn) {
        	mCallbacks.onPrintPressed();
        }

    }
}
