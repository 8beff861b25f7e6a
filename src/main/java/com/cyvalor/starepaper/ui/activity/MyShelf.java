/*
 * Pages through the link strings passed in the "linkarray" intent extra, starting at the
 * "position" extra, and keeps a 1-based current and total page counter in two text views. The
 * share button sends the link of the page the counter shows. A banner ad is attached over the
 * content root and removed again, together with hideView, when it is closed or fails to load.
 * onCreate sets up the pager first, then the buttons and the ad.
 */
package com.cyvalor.starepaper.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.view.adapters.MyShelfPagerAdapter;
import com.cyvalor.starepaper.view.customviews.AdBanner;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShelf extends BaseActivity {
	public static String LINK = "link";
	public String link;
	TextView currentpageTextView;
	ViewPager pager;
	int position;
	TextView totalPageTextView;
	JSONObject jsonobject;
	JSONArray jsonArray;
	// Declare Variables
	ProgressDialog mProgressDialog;
	MyShelfPagerAdapter shelf_pageAdapter;

	String[] linkarray;
	ArrayList<String> arrayList;
	WebView webView;
	String currentpage;
	private View hideView;
	ImageView back, share;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshelf_layout);
		Intent intent = getIntent();
		link = intent.getStringExtra(LINK);
		position = intent.getIntExtra("position",0);
		arrayList = getIntent().getStringArrayListExtra("linkarray");
		currentpageTextView = (TextView) findViewById(R.id.current_page_text);
		totalPageTextView = (TextView) findViewById(R.id.total_page_textview);
		// The counter is 1-based, so a starting position of 0 shows "1".
		String page = ""+ (position + 1);
		currentpageTextView.setText(page);
		//*setting up adapter for the data inside  arrayList*//
		pager = (ViewPager) findViewById(R.id.myViewPager2);
		shelf_pageAdapter = new MyShelfPagerAdapter(this, arrayList);
		pager.setAdapter(shelf_pageAdapter);
		pager.setCurrentItem(position);
		// The total is read from the adapter after it is set on the pager, so it reflects the
		// adapter's count for arrayList.
		String total = ""+ pager.getAdapter().getCount();
		totalPageTextView.setText(total);

		//*counter for pageNo change, updating text data*//
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the counter in step with swipes; the share button later reads this text
				// back.
				currentpage ="" + (position + 1);
				currentpageTextView.setText(currentpage);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		hideView = findViewById(R.id.hide_view);
		initButton();
		initAd();
	}

	// BACK AND SHARE BUTTON
	private void initButton(){
		back = (ImageView) findViewById(R.id.imageView3);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		share = (ImageView) findViewById(R.id.myshelf_share_button);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				// The shared link index is recovered from the counter text: a counter showing "3"
				// shares arrayList.get(2). The text must therefore always hold a plain 1-based
				// number.
				i.putExtra(android.content.Intent.EXTRA_TEXT, arrayList.get(Integer.valueOf(currentpageTextView.getText().toString())-1));
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.breaking_news_share_title_text));
				startActivity(Intent.createChooser( i, getString(R.string.breaking_news_dialog_share_text)));
			}
		});
	}

	//INIT THE admob banner
	private void initAd() {
		final ViewGroup contentView = findViewById(android.R.id.content);
		// Create a AdView programmatically.
		final AdBanner adBanner = new AdBanner(this);
		// Closing the ad and a failed load both detach the banner from the content root and hide
		// hideView, freeing the space it occupied.
		adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentView.removeView(adBanner);
				hideView.setVisibility(View.GONE);
			}
		});
		adBanner.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				contentView.removeView(adBanner);
				hideView.setVisibility(View.GONE);
			}
		});
		adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
		// Layout type 0 is targeted as phone; any other value is sent as tablet.
		int type = BaseActivity.getDeviceLayoutType(this);
		if(type==0)
			adBanner.setCustomTargeting("breakingnewscont","phone");
		else
			adBanner.setCustomTargeting("breakingnewscont","tablet");
		contentView.addView(adBanner);

		// Initiate a generic request to load it with an ad.
		adBanner.loadAd();
	}
	
	//SWITCH VIEWPAGER
	public void switchToFragment(){
		// Jumps to the absolute index 1, the second page, whatever the current page is.
		pager.setCurrentItem(1);
	}
	public void switchBackFragment(){
		// ViewPager clamps negative indices to 0, so this shows the first page rather than
		// stepping back by one.
		pager.setCurrentItem(-1);
	}
}
