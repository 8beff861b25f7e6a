/*
 * Starts standalone screens from the extras their own code reads and checks what they load and
 * pass on. These are the shop web page and its store-info link, the personalise, tag and news web
 * screens, and the breaking-news pager with its share action. Web pages are checked through the
 * last URL the shadow web view recorded. Link handling is driven by calling the web view client's
 * override directly. Ad filling is switched off after each test because one test turns it on to
 * get a news banner.
 */
package com.cyvalor.starepaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.flipboard.FlipboardFirsttimeActivity;
import com.cyvalor.starepaper.ui.activity.flipboard.FlipboardTagActivity;
import com.cyvalor.starepaper.ui.activity.flipboard.WebViewActivity;
import com.cyvalor.starepaper.ui.fragment.ecommerce.SinChewEcommerceMainFragment;
import com.cyvalor.starepaper.view.customviews.AdBanner;
import com.google.android.gms.ads.AdLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Nothing in the app opens these screens (see README), so each starts from the intent
 * its own code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void noAds() {
        AdLoader.setFillAds(false);
    }

    /**
     * Looks for the banner as the last child of the content root, where it sits when shown;
     * returns null when that child is some other view, as after the banner is closed or when no ad
     * is filled.
     */
    private static AdBanner banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // On an empty content root the index is -1, getChildAt returns null, and the instanceof
        // check then yields null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof AdBanner ? (AdBanner) last : null;
    }

    @Test
    public void shopHomeLinksOpenTheStoreInfoPage() {
        SinchewWebActivity host = Robolectric.buildActivity(SinchewWebActivity.class).setup().get();
        // The shop fragment is hosted in a plain web activity and committed at once, so its web
        // view exists before idling.
        host.getSupportFragmentManager().beginTransaction().add(new SinChewEcommerceMainFragment(), "shop").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        WebView home = host.findViewById(R.id.sinchew_webView);
        // Creating the fragment loads the shop home page.
        assertEquals("http://shop.example/ecom/home.php", shadowOf(home).getLastLoadedUrl());

        String store = "http://shop.example/ecom/store_info.php?store=1";
        // The client takes over a store-info URL, returning true, and opens it as a new screen
        // instead of loading it in place.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, store));
        Intent next = shadowOf(host).getNextStartedActivity();
        SinChewEcomerceStoreInfoActivity info = Robolectric.buildActivity(SinChewEcomerceStoreInfoActivity.class, next).setup().get();
        WebView page = info.findViewById(R.id.sinchew_webView);
        // The store-info screen loads exactly the URL it was handed, with built-in zoom controls
        // off.
        assertEquals(store, shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void flipboardScreensLoadTheirPagesAndReturnTheChoice() {
        FlipboardFirsttimeActivity first = Robolectric.buildActivity(FlipboardFirsttimeActivity.class,
                new Intent().putExtra(FlipboardFirsttimeActivity.CUST_ID, "42")).setup().get();
        WebView personalise = first.findViewById(R.id.webview);
        // The customer id extra becomes the custid query parameter of the first personalise step.
        assertEquals("http://portal.example/webapp/flipboard2/Personalize-Step1?custid=42", shadowOf(personalise).getLastLoadedUrl());
        // Navigating to the my-news page marks personalising as done, so the first-time screen
        // finishes.
        shadowOf(personalise).getWebViewClient().shouldOverrideUrlLoading(personalise, "http://portal.example/webapp/flipboard2/my-news-mobile");
        assertTrue(first.isFinishing());

        FlipboardTagActivity tags = Robolectric.buildActivity(FlipboardTagActivity.class,
                new Intent().putExtra(FlipboardTagActivity.URL, "http://portal.example/webapp/flipboard2/my-news-mobile")).setup().get();
        tags.findViewById(R.id.my_news_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        // The my-news button returns OK with button index 2; the default of 0 makes a missing
        // extra fail the check.
        assertEquals(2, shadowOf(tags).getResultIntent().getIntExtra(FlipboardTagActivity.BTN_SELECTED, 0));

        // Filling is turned on only here, so the news screen gets a banner.
        AdLoader.setFillAds(true);
        WebViewActivity news = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra(WebViewActivity.URL_KEY_TO_OPEN, "http://portal.example/webapp/flipboard2/flip_news.php")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The news screen appends appview=true to the URL it was given.
        assertEquals("http://portal.example/webapp/flipboard2/flip_news.php?appview=true",
                shadowOf((WebView) news.findViewById(R.id.webView1)).getLastLoadedUrl());
        AdBanner ad = banner(news);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.findViewById(R.id.ad_banner_close_btn).performClick();
        // Closing the banner removes it from the content root, so the lookup finds nothing.
        assertNull(banner(news));
    }

    @Test
    public void breakingNewsPagerShowsEveryLinkAndSharesTheCurrentOne() {
        // Three links with position 1 open the pager on the second link.
        ArrayList<String> links = new ArrayList<>(Arrays.asList("http://portal.example/breaking/news.php?id=1",
                "http://portal.example/breaking/news.php?id=2", "http://portal.example/breaking/news.php?id=3"));
        MyShelf shelf = Robolectric.buildActivity(MyShelf.class, new Intent().putExtra("linkarray", links)
                .putExtra(MyShelf.LINK, links.get(1)).putExtra("position", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Page labels are one-based: position 1 of three links shows as 2 of 3.
        assertEquals("2", ((TextView) shelf.findViewById(R.id.current_page_text)).getText().toString());
        assertEquals("3", ((TextView) shelf.findViewById(R.id.total_page_textview)).getText().toString());
        ViewPager pager = shelf.findViewById(R.id.myViewPager2);
        assertEquals(3, pager.getAdapter().getCount());
        // Ad filling is off here, so no banner is added, and the hide view is gone.
        assertNull(banner(shelf));
        assertEquals(View.GONE, shelf.findViewById(R.id.hide_view).getVisibility());

        shelf.findViewById(R.id.myshelf_share_button).performClick();
        // Sharing goes through a chooser; the wrapped send intent carries the current link, the
        // second one.
        Intent share = shadowOf(shelf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(links.get(1), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
