/*
 * Shows a list of text articles in a swipeable pager with reading toolbars, and reads the current
 * article aloud through Android's TextToSpeech. The article list comes from the static
 * mTextSpeechObjects, which must be set before the activity starts; the start index comes from the
 * launch intent. Toolbar and dialog callbacks look up the current fragment's TextSpeechObject to
 * copy, share, print or speak it, or to return its page number as the activity result. Each speak
 * request tears down the previous engine and builds a new one, which speaks once its asynchronous
 * init succeeds; onStop releases it.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.custom.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class InteractiveTextToSpeechActivity extends FragmentActivity {
	/**
	 * Read by onCreate and handed to the adapter; it is not saved with the instance state, so it
	 * must be assigned before this activity launches.
	 */
	public static ArrayList<TextSpeechObject> mTextSpeechObjects;

	private TsoFragmentAdapter mAdapter;
	private ViewPager mPager;
	private SharedPreferences mSharedPrefs;
	private ValueAnimator mBottomBarSlideAnim;
	private ValueAnimator mTopBarSlideAnim;
	private TextToSpeech mTextToSpeech;
	/**
	 * Becomes true the first time an engine init succeeds; stopTTS does nothing until then.
	 */
	private boolean mIsTTSInitialized = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When DialogUtils.isScreenShotEnabled is true the window gets FLAG_SECURE, which keeps
		// its content out of screenshots.
		if (DialogUtils.isScreenShotEnabled)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.tts_speech_activity);

		final BarControl barControl = new BarControl();
		mAdapter = new TsoFragmentAdapter(getSupportFragmentManager(), mTextSpeechObjects, barControl);

		mSharedPrefs = getSharedPreferences("FontSize_Storage", MODE_PRIVATE);

		mPager = (ViewPager) findViewById(R.id.vpPager);
		// Defaults to 0. It is applied without animation and before the page listener is attached,
		// so opening on this page does not trigger onPageSelected.
		int idx = getIntent().getIntExtra("textspeechobject_idx", 0);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(idx, false);

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!barControl.barsVisible())
					barControl.showBars();
				// An empty string stops and shuts down any engine still reading the previous
				// article and creates a fresh one, so speech does not carry over to the new page.
				textToSpeech("");
			}
		});

		final View btnBack = findViewById(R.id.back_btn);
		final View btnNextArticle = findViewById(R.id.next_article);
		final View btnPrevArticle = findViewById(R.id.prev_article);

		View.OnClickListener pageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Next and previous move by one page; ViewPager clamps an index outside
				// 0..count-1, so the first and last pages stay put.
				if (view == btnBack) finish();

				else if (view == btnNextArticle) mPager.setCurrentItem(mPager.getCurrentItem() + 1);

				else if (view == btnPrevArticle) mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		};
		btnBack.setOnClickListener(pageClickListener);
		btnNextArticle.setOnClickListener(pageClickListener);
		btnPrevArticle.setOnClickListener(pageClickListener);

		final MoreOptionsTTS.Callbacks moreOptionsCallbacks = new MoreOptionsTTS.Callbacks() {
			final InteractiveTextToSpeechActivity ctx = InteractiveTextToSpeechActivity.this;

			@Override
			public void onCopyPressed() {
				String text = getCurrentTSO().getMessage();
				ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Article is copied", text);
				clipboard.setPrimaryClip(clip);

				// Also show a toast for the message too
				String msg = "Article is copied.";
				int length = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(ctx, msg, length);
				toast.show();
			}

			@Override
			public void onListenPressed() {
			    // Toggles: a speaking engine is stopped, otherwise the current article is
			    // converted and spoken from the start.
			    if(mTextToSpeech != null && mTextToSpeech.isSpeaking())
                    stopTTS();
			    else
			        startTTS();
            }

			@Override
			public void onPageviewPressed() {
				Intent data = new Intent();
				// The caller receives the article's page number under switchToPage with RESULT_OK,
				// then this activity closes.
				data.putExtra("switchToPage", getCurrentTSO().getPage());
				ctx.setResult(Activity.RESULT_OK, data);
				ctx.finish();
			}

			@Override
			public void onSharePressed() {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Example News Articles");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentTSO().getUrl());
				ctx.startActivity(Intent.createChooser(shareIntent, "Share link!"));
			}

			@Override
			public void onPrintPressed() {
				TextSpeechObject tspeech = getCurrentTSO();

				// Print the current article through its print adapter
				TextSpeechObjectPrintAdapter pda = new TextSpeechObjectPrintAdapter(ctx, tspeech);
				PrintManager pm = (PrintManager) ctx.getSystemService(Context.PRINT_SERVICE);
				pm.print("Example Edition", pda, null);
			}

			private TextSpeechObject getCurrentTSO() {
				// The adapter's item at the pager position is cast to TextSpeechObjectFragment,
				// whose mTso field holds the article shown.
				return ((TextSpeechObjectFragment) mAdapter.getItem(mPager.getCurrentItem())).mTso;
			}
		};

		final View btnFontSizeDec = findViewById(R.id.btn_font_dec);
		final View btnFontSizeInc = findViewById(R.id.btn_font_inc);
		final View btnMoreOptions = findViewById(R.id.btn_more_options);
		final View btnTextToSpeech = findViewById(R.id.btn_volume_toggle);

		View.OnClickListener toolbarClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == btnFontSizeDec) mAdapter.setFontSize(changeFontSize(false));

				else if (view == btnFontSizeInc) mAdapter.setFontSize(changeFontSize(true));

				else if (view == btnMoreOptions) new MoreOptionsTTS(InteractiveTextToSpeechActivity.this, moreOptionsCallbacks).show();
				else if (view == btnTextToSpeech) {
				    startTTS();
                }
			}

			private int changeFontSize(boolean increase) {
				int size = mSharedPrefs.getInt("fontsize", 100);
				// Steps of 10 from a default of 100, clamped to 50..500; for example 50 minus 10
				// gives 40, which clamps back to 50. commit writes synchronously before the
				// adapter is updated.
				int newSize = Math.min(500, Math.max(50, size + (increase ? 10 : -10)));
				mSharedPrefs.edit().putInt("fontsize", newSize).commit();
				return newSize;
			}
		};
		btnFontSizeDec.setOnClickListener(toolbarClickListener);
		btnFontSizeInc.setOnClickListener(toolbarClickListener);
		btnMoreOptions.setOnClickListener(toolbarClickListener);
		btnTextToSpeech.setOnClickListener(toolbarClickListener);

	}

	@Override
	public void onResume() {
		super.onResume();

		// A default of 0 means nothing is stored; only sizes of at least 10 are applied, otherwise
		// the adapter keeps its own size.
		int fontSize = mSharedPrefs.getInt("fontsize", 0);
		if (fontSize >= 10) {
			mAdapter.setFontSize(fontSize);
		}

	}

	/**
	 * The new engine calls onInit later; only then, if at least one engine is installed and the
	 * status is SUCCESS, does initializeTts speak the text. The old engine is stopped and shut
	 * down first, so this method never leaves two running.
	 */
	public void textToSpeech(final String text) {
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}

		mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (mTextToSpeech != null) {
					if (mTextToSpeech.getEngines().size() == 0) {
						Toast.makeText(InteractiveTextToSpeechActivity.this, "No Engines Installed", Toast.LENGTH_LONG)
								.show();
					}
					else {
						if (status == TextToSpeech.SUCCESS) {
							mIsTTSInitialized = true;
							initializeTts(text);
						}
					}
				}
			}
		});
		mTextToSpeech.setSpeechRate(1.0f);
	}

	private void initializeTts(String text) {
		mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String s) {

			}

			@Override
			public void onDone(String s) {

			}

			@Override
			public void onError(String s) {

			}

		});

		mTextToSpeech.setLanguage(Locale.US);
		String myUtteranceId = "" + new Random().nextInt() % 9999999;
		HashMap<String, String> params = new HashMap<>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
		Bundle params2 = new Bundle();
		params2.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, this.getPackageName());
		final int maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength();

		// Text longer than the engine limit is cut to the limit minus 5 characters, and the rest
		// is dropped. With a limit of 4000, a 5000-character text speaks only its first 3995
		// characters.
		if (text.length() > maxSpeechInputLength) {
			int cut = Math.min(text.length(), maxSpeechInputLength - 5);
			String sub = text.substring(0, cut);

			// From Lollipop the Bundle-based speak overload is used; older versions take the
			// HashMap of parameters. QUEUE_FLUSH drops anything still queued.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mTextToSpeech.speak(sub, TextToSpeech.QUEUE_FLUSH, params2, "1");
			}
			else {
				mTextToSpeech.speak(sub, TextToSpeech.QUEUE_FLUSH, params);
			}
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params2, "1");
		}
		else {
			mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The field is nulled after shutdown, so later null checks see no engine.
		if (mTextToSpeech == null) return;

		mTextToSpeech.stop();
		mTextToSpeech.shutdown();
		mTextToSpeech = null;
	}

	private void startTTS() {
		String text;
		// The article text is HTML; fromHtml strips the markup so the engine reads plain text.
		// From Nougat the overload that takes a mode flag is used.
		TextSpeechObjectFragment fragment = ((TextSpeechObjectFragment) mAdapter.getItem(mPager.getCurrentItem()));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			text = Html.fromHtml(fragment.mTso.getMessage(), Html.FROM_HTML_MODE_LEGACY ).toString();
		else
			text = Html.fromHtml(fragment.mTso.getMessage()).toString();

		textToSpeech(text);
		Log.i("TextToSpeech",text);

	}

	private void stopTTS() {
		if (!mIsTTSInitialized) return;
		mTextToSpeech.stop();
	}

	/**
	 * Sets margins only when the view's layout params support them, then requests a new layout;
	 * other views are left unchanged.
	 */
	private static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	/**
	 * Tracks whether the top and bottom bars are shown. Hiding plays both slide animators forward
	 * and showing reverses them. Either call is ignored while an animator is missing or still
	 * running, so the flag changes only when an animation actually starts.
	 */
	public class BarControl {
		private boolean mBarsVisible = true;

		public boolean barsVisible() {
			return mBarsVisible;
		}

		public void hideBars() {
			if (mBottomBarSlideAnim == null || mTopBarSlideAnim == null || mBottomBarSlideAnim.isRunning() || mTopBarSlideAnim.isRunning()) return;
			mBottomBarSlideAnim.start();
			mTopBarSlideAnim.start();
			mBarsVisible = false;
		}

		public void showBars() {
			if (mBottomBarSlideAnim == null || mTopBarSlideAnim == null || mBottomBarSlideAnim.isRunning() || mTopBarSlideAnim.isRunning()) return;
			mBottomBarSlideAnim.reverse();
			mTopBarSlideAnim.reverse();
			mBarsVisible = true;
		}
	}
}
