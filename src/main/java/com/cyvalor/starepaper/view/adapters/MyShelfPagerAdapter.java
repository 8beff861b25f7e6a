/*
 * Feeds a ViewPager with one WebView per link in the list. instantiateItem builds a page's view,
 * loads its link and adds it to the container, and destroyItem removes and destroys it.
 * isViewFromObject ties the two together because the view itself serves as the page's key. The
 * list is kept by reference, not copied, so getCount follows later changes to it.
 */
package com.cyvalor.starepaper.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One page per breaking-news link, each a WebView showing that link. Links followed inside a
 * page stay in its WebView.
 */
public class MyShelfPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<String> links;

	public MyShelfPagerAdapter(Context context, ArrayList<String> links) {
		this.context = context;
		this.links = links;
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call builds a fresh WebView. A page that the pager destroys through destroyItem is
		// rebuilt and its link loaded again when the user returns to it.
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(links.get(position));
		container.addView(webView);
		return webView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		WebView webView = (WebView) object;
		container.removeView(webView);
		// After destroy() the WebView cannot be used again, which is why instantiateItem never
		// reuses one.
		webView.destroy();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds only because instantiateItem returns the WebView itself as the page's key
		// object.
		return view == object;
	}
}
