/*
 * Shows one text-to-speech item as a scrollable page and drives the activity's bars from the
 * reader's taps and scrolls. onCreateView inflates the layout and fills the title, subtitle, date
 * and caption from the item. It loads the HTML body into a WebView and decodes the image from a
 * file path. Taps on the page and short presses on the WebView share one click listener, while a
 * scroll listener counts pixels; both call the shared BarControl to show or hide the bars. The
 * font percentage is stored in a field and applied as WebView text zoom once the view exists.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.artifex.mupdfdemo.R;

import java.io.FileInputStream;
import java.io.InputStream;

public class TextSpeechObjectFragment extends Fragment  {
	/**
	 * Left public because TsoFragmentAdapter.getPageTitle reads the title through it.
	 */
	public TextSpeechObject mTso = null;
    private InteractiveTextToSpeechActivity.BarControl mBarControl;
	private TextView tsoImageCaption;
	private ImageView tsoImage;
	private TextView tsoTitle;
	private TextView tsoSubTitle;
	private WebView tsoContent;
    private TextView tsoDate;
    private ScrollView tsoScroll;
	/**
	 * Stored so a setFontSize(int) call made before onCreateView still takes effect when the view
	 * is built; values below 10 are stored but never applied.
	 */
	private int fontSizePercentage = 100;
	/**
	 * Height in pixels of the strip at the top of the scroll that counts as "at top"; set in
	 * onCreateView.
	 */
	private float topPaddingHeight = 0f;

	/**
	 * With this constructor mTso and mBarControl stay null, so onCreateView fills no text fields
	 * and taps and scrolls do nothing.
	 */
	public TextSpeechObjectFragment() {
		super();
	}

    /**
     * Constructor that TsoFragmentAdapter uses, one instance per item.
     */
    public TextSpeechObjectFragment(TextSpeechObject tso, InteractiveTextToSpeechActivity.BarControl barControl) {
        mTso = tso;
        mBarControl = barControl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.textspeechobject_fragment, container, false);

        View tsoArticle = rootView.findViewById(R.id.tso_article);

        // Converts 48dp to pixels, for example 96 px at density 2.0.
        topPaddingHeight = 48 * getActivity().getResources().getDisplayMetrics().density;

        tsoImageCaption = rootView.findViewById(R.id.tso_image_caption);
        tsoContent = rootView.findViewById(R.id.tso_text);
        tsoDate = rootView.findViewById(R.id.tso_datetime);
        tsoImage = rootView.findViewById(R.id.tso_image);
        tsoScroll = rootView.findViewById(R.id.tso_scroll);
        tsoTitle = rootView.findViewById(R.id.tso_title);
        tsoSubTitle = rootView.findViewById(R.id.tso_sub_title);


        if (mTso != null) {
            tsoContent.loadData(mTso.getMessage(), "text/html; charset=utf-8", "utf-8");
        }

        // Applies the stored percentage now that tsoContent exists; earlier calls to
        // setFontSize(int) only stored it.
        setFontSize();

        if (mTso != null) {
            tsoTitle.setText(mTso.getTitle());
            final String subTitle = mTso.getSub();

            // A null or empty subtitle removes the view so it takes no space; the caption below
            // follows the same rule.
            if (subTitle == null || subTitle.isEmpty())
                tsoSubTitle.setVisibility(View.GONE);
            else
                tsoSubTitle.setText(subTitle);
        }

        if (mTso != null) {
            tsoDate.setText(mTso.getDate());
            final String imageCaption = mTso.getArticleCaption();
            if (imageCaption == null || imageCaption.isEmpty())
                tsoImageCaption.setVisibility(View.GONE);
            else
                tsoImageCaption.setText(imageCaption);
        }

        // Visible bars are hidden only once the page is scrolled past topPaddingHeight, so they
        // stay near the top; hidden bars are shown on any tap.
        final View.OnClickListener pageClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBarControl != null) {
                    if (mBarControl.barsVisible()) {
                        boolean atTop = tsoScroll.getScrollY() < topPaddingHeight;
                        if (!atTop) {
                            mBarControl.hideBars();
                        }
                    } else {
                        mBarControl.showBars();
                    }
                }
            }
        };

        tsoArticle.setOnClickListener(pageClickedListener);

        // Watches raw touches on the WebView and sends short presses to the same click handler.
        tsoContent.setOnTouchListener(new View.OnTouchListener() {
            private long m_DownTime;
            private static final long MAX_TOUCH_DURATION = 100;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_DownTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        final long clickDuration = event.getEventTime() - m_DownTime;
                        // Only handle user clicks of short duration
                        if (clickDuration <= MAX_TOUCH_DURATION) {
                            pageClickedListener.onClick(tsoContent);
                        }
                        break;
                }

                // Returning false leaves the event to the WebView, so scrolling and links keep
                // working.
                return false;
            }
        });

        final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            // Minimum number of pixels that must be scrolled before we take action
            private static final int HIDE_THRESHOLD = 30;
            private static final int SHOW_THRESHOLD = 50;

            private int lastY = 0;
            // Pixels moved in the direction that would change the bars, positive downward and
            // negative upward; reset to 0 after each hide or show.
            private int scrollDistance = 0;

            @Override
            public void onScrollChanged() {
                int y = tsoScroll.getScrollY();

                if (y != lastY && mBarControl != null) { // Only process the event if the scroll position has actually changed
                    boolean atTop = y < topPaddingHeight;

                    // Inside the top strip the bars are always shown, whatever distance has been
                    // counted.
                    if (atTop) {
                        if (!mBarControl.barsVisible())
                            mBarControl.showBars();
                    } else {
                        // Hide the bars if visible when scrolled beyond a certain limit
                        if (scrollDistance > +HIDE_THRESHOLD && mBarControl.barsVisible()) {
                            mBarControl.hideBars();
                            scrollDistance = 0;
                        }
                        // Show the bars if hidden when scrolled beyond a certain limit
                        else if (scrollDistance < -SHOW_THRESHOLD && !mBarControl.barsVisible()) {
                            mBarControl.showBars();
                            scrollDistance = 0;
                        }
                    }

                    // Accumulate the scroll distance only while scrolling down with the bars visible
                    // or scrolling up with the bars hidden
                    int scrollDelta = y - lastY;
                    // After a hide barsVisible() is false, so further downward moves add nothing
                    // until the reader scrolls up 50 px.
                    if ((mBarControl.barsVisible() && scrollDelta > 0) || (!mBarControl.barsVisible() && scrollDelta < 0)) {
                        scrollDistance += scrollDelta;
                    }
                }

                // Updated on every call, so the next delta is measured from the latest position.
                lastY = y;
            }
        };
        // Registers the scroll listener only while the scroll view is attached to a window and
        // removes it on detach, so it is not called for a view that has left the screen.
        tsoScroll.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        });

        //read file image to bitmap
        try {
            // getImage() is used as a file path; any exception while opening or decoding is
            // printed and the ImageView keeps its layout content.
            InputStream inputStream = new FileInputStream(mTso.getImage());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            tsoImage.setImageBitmap(bitmap);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return rootView;
    }

	/**
	 * Called by TsoFragmentAdapter for every page; stores the percentage and applies it at once if
	 * the view exists.
	 */
	public void setFontSize(int pc) {
		fontSizePercentage = pc;
		setFontSize();
	}

	private void setFontSize() {
		// Does nothing below 10 percent or before onCreateView has set tsoContent.
		if (fontSizePercentage >= 10 && tsoContent != null) {
			tsoContent.getSettings().setTextZoom(fontSizePercentage);
		}
	}
}
