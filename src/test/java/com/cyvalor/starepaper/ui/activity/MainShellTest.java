/*
 * Drives the main screen through drawer rows chosen by index, the header buttons, back handling, a
 * start-up redirect, the device check's maintenance answer and the ad popup. Shown fragments are
 * read from the content frame after the main looper is drained. Dialogs are found among all shown
 * dialogs by a view id and optional text, because the store's own dialogs may show at the same
 * time. Ad filling and server data are reset after each test, so one test's popup or maintenance
 * answer does not reach the next.
 */
package com.cyvalor.starepaper.ui.activity;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.store.SearchActivity;
import com.cyvalor.starepaper.store.StoreMainFragmentContainer;
import com.cyvalor.starepaper.ui.fragment.membership.LoginFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperContactUsFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperSettingsFragment;
import com.google.android.gms.ads.AdLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen's drawer rows, back and exit, result routing, device check, ad popup. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @After
    public void tearDown() throws Exception {
        // Ad filling is a static switch; if it were left on, later main screens would open the ad
        // popup.
        AdLoader.setFillAds(false);
        TestSupport.resetServer();
    }

    private static MainActivity startMain() {
        // Setup runs the activity from creation to resume; idling then runs the work that start-up
        // posts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Fragment transactions commit on the main looper, so it is drained before the frame is
        // read, which lets callers check right after a click.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerRowsOpenTheirScreensBackGoesHomeAndExitAsks() {
        MainActivity main = startMain();
        // As the checks below show, index 3 opens settings, index 2 the newsstand agreement dialog
        // and index 5 contact us.
        main.changeFragment(3);
        assertTrue(shown(main) instanceof EpaperSettingsFragment);
        main.findViewById(R.id.profile).performClick();
        assertTrue(shown(main) instanceof LoginFragment);
        main.findViewById(R.id.search).performClick();
        // Search is its own activity, so it is checked through the started intent rather than the
        // frame.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.changeFragment(2);
        assertTrue(shownDialog(R.id.iv_newsstand_agree, null).isShowing());
        main.changeFragment(5);
        assertTrue(shown(main) instanceof EpaperContactUsFragment);

        // From a drawer screen, back returns to the store's main container; a second back from
        // there asks before closing the app.
        main.onBackPressed();
        assertTrue(shown(main) instanceof StoreMainFragmentContainer);
        main.onBackPressed();
        // The exit dialog is picked by its title text, since another shown dialog may hold the
        // same title view.
        shownDialog(R.id.TitleTextView, main.getString(R.string.dialog_close_app_title)).findViewById(R.id.YesButton).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRedirectToTheLoginScreenStaysThere() {
        // Redirect code 101 sends the main screen straight to the login screen when it starts.
        Intent redirect = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(SearchActivity.DASHBOARD_REDIRECTION, "101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, redirect).setup().get();
        assertTrue(shown(main) instanceof LoginFragment);
    }

    @Test
    public void maintenanceReportedByTheDeviceCheckClosesTheApp() throws Exception {
        // The device check reads this service file; a true maintenance flag makes the app show its
        // maintenance message.
        TestSupport.putServerData("service.json", "{\"maintenance\": \"true\"}");
        MainActivity main = startMain();
        String message = main.getString(R.string.dialog_maintainance_app_message);
        // The device check answers asynchronously, so the test polls until the message dialog is
        // shown.
        await(() -> shownDialog(R.id.TextTextView, message) != null);
        shownDialog(R.id.TextTextView, message).findViewById(R.id.YesButton).performClick();
        assertTrue(main.isFinishing());
    }

    /** The shown dialog holding the view (with that text, when one is given); the store's own dialogs may show too. */
    static Dialog shownDialog(int viewId, String text) {
        // Dialogs are scanned in the order they were shown and the first match wins; a null text
        // accepts any dialog that holds the view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(viewId);
            // The TextView cast runs only when text is given, so views of other types can be
            // matched with a null text.
            if (view != null && (text == null || ((TextView) view).getText().toString().equals(text))) {
                return dialog;
            }
        }
        // Null when nothing matches; the ad test relies on this to show that no popup opened, and
        // the maintenance test polls for it to turn non-null.
        return null;
    }

    @Test
    public void adPopupShowsAPlainAdCountsDownThenCloses() {
        // With filling off, no ad dialog appears; that screen is finished so it does not stay on
        // while the next one starts.
        MainActivity noAd = startMain();
        assertNull(shownDialog(R.id.ad_view, null));
        noAd.finish();

        // With filling on, the next start shows the popup with the ad visible and its close button
        // not yet shown.
        AdLoader.setFillAds(true);
        startMain();
        Dialog ad = shownDialog(R.id.ad_view, null);
        assertTrue(ad.isShowing());
        View close = ad.findViewById(R.id.ad_close_btn);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_view).getVisibility());
        assertFalse(close.getVisibility() == View.VISIBLE);
        // the four ticks end about three seconds in; the handler's ticks drift by a frame or so
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Once the countdown ends, the close button shows, and clicking it dismisses the popup.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(ad.isShowing());
    }
}
