/*
 * Robolectric tests that drive the splash screen from launch and check where startup ends up. A
 * normal start stores a bearer and base URL in the AppPreference singleton, hands off to
 * MainActivity after a delay, and shows the store fragment and drawer there. A config that blocks
 * the loopback address shows a dialog titled with 403 and never leaves the splash. A malformed
 * config shows the API error dialog, and its Yes button retries. With no active network the splash
 * goes straight to MainActivity without storing a bearer. The @After hook restores the server data
 * that each test may swap out.
 */
package com.cyvalor.starepaper.ui.activity;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.store.StoreMainFragmentContainer;
import com.cyvalor.starepaper.utils.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {


    /**
     * Runs after every test, so a config replaced with putServerData does not leak into the next
     * test.
     */
    @After
    public void resetServer() throws Exception {
        TestSupport.resetServer();
    }

    @Test
    public void startStoresServerConfigAndOpensTheStore() {
        // setup() drives create, start and resume, so the splash starts its startup requests
        // before this line returns.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppPreference preference = AppPreference.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The stored values appear asynchronously, so await polls for a bearer instead of
        // asserting at once. The base URL is checked only after the bearer is there.
        await(() -> preference.getString("authbearer") != null);
        assertEquals("https://epaper.example/", preference.getString("mainBaseUrl"));

        // The main looper is paused under Robolectric, so idleFor advances its clock by two
        // seconds to run work posted with a delay up to that long, including the hand-off to the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The shadow records started intents instead of launching them, so the next activity has
        // to be built by hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The MainActivity is built from the splash's own intent so that any extras it carries
        // reach the new screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof StoreMainFragmentContainer);
        ListView drawer = main.findViewById(R.id.main_activity_drawer_list);
        // The check pairs adapter position 1 with title index 0, which gives an offset of one
        // between drawer rows and the title array.
        String storeTitle = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.drawer_title)[0];
        assertNotNull(drawer.getAdapter());
        // A null convertView makes the adapter inflate a fresh row, whose title view is then read.
        assertEquals(storeTitle, ((TextView) drawer.getAdapter().getView(1, null, drawer)
                .findViewById(R.id.main_activity_drawer_title)).getText().toString());
    }

    @Test
    public void blockedRegionGetsThe403DialogAndStaysOnTheSplash() throws Exception {
        // The config must be replaced before the splash is built, because the splash requests it
        // during setup.
        TestSupport.putServerData("base_config.json", blockedConfig());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each poll re-checks that the latest dialog has a TitleTextView, because a dialog of
        // another kind may be the latest one while the test waits.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView)).getText()
                .toString().contains("403"));
        // Three idle seconds is longer than the two the success path needs, so a delayed
        // navigation would have been recorded if there were one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aServerErrorCanBeRetriedAndThenOpensTheStore() throws Exception {
        // The good config is saved here so it can be restored before the retry.
        String config = TestSupport.serverData("base_config.json");
        // An empty JSON array in place of the config object makes startup fail with the API error
        // dialog.
        TestSupport.putServerData("base_config.json", "[]");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView)).getText()
                .toString().equals(splash.getString(R.string.string_error_api_dialog_header)));
        // The good config is restored before Yes is pressed, so the retry receives a valid answer.
        TestSupport.putServerData("base_config.json", config);
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        AppPreference preference = AppPreference.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Success of the retry is detected through the stored base URL. Polling is used because
        // the retry completes asynchronously.
        await(() -> "https://epaper.example/".equals(preference.getString("mainBaseUrl")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartGoesStraightToMain() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo makes the device look offline to the splash.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // No idle or await comes before this check, so the offline hand-off happens during setup
        // itself.
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The bearer key stays unset (null), unlike after logout, where it is an empty string.
        assertEquals(null, AppPreference.Companion.getInstance(RuntimeEnvironment.getApplication()).getString("authbearer"));
    }

    /**
     * The blocked list holds the loopback address, which is enough to trigger the 403 dialog in
     * the test above.
     */
    private static String blockedConfig() {
        return "{\"blocked_addresses\": [\"127.0.0.1\"]}";
    }
}
