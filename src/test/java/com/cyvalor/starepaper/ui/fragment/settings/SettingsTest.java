/*
 * Robolectric tests for the screens reached from the settings fragment that
 * MainActivity.changeFragment(3) shows in content_frame. The tests check that each switch and seek
 * bar writes the preference keys the app reads, either through the SharedPreferences or through
 * AutoDownloadSettingsHelper and AutoDeleteUtils. They also check that contact us and send report
 * start their intents or show their dialogs, and that the website row opens the in-app web page.
 * tap clicks a view on the current fragment and returns the new fragment's root, and back pops to
 * the previous one. A fresh MainActivity is built before each test, and the server data is reset
 * after it.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.ui.activity.EpaperSendReportActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SinchewWebActivity;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** From the drawer's settings row: the settings screens, contact us, send report, website. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;

    @Before
    public void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the fragment transaction commit before shown() looks for the fragment.
        main.changeFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetServer() throws Exception {
        TestSupport.resetServer();
    }

    /** Taps a view of the screen on show and returns the screen shown after it. */
    private View tap(int id) {
        // The click replaces the fragment, and the idle commits that change, so shown() then
        // returns the screen opened by the tap.
        shown().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private View shown() {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // requireView throws IllegalStateException when the fragment has no view, so a missing
        // screen fails loudly here.
        return fragment.requireView();
    }

    private void back() {
        // Back pops the settings sub-screen, and the idle commits the pop before the next tap
        // looks for its row.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreensWriteTheKeysTheAppReads() {
        // Mode 0 is MODE_PRIVATE. The toggles file is where the reading, reader and notification
        // switches are read back from.
        SharedPreferences toggles = main.getSharedPreferences("toggles", 0);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(main);

        View reading = tap(R.id.tv_reading);
        // This switch's click is checked against the ttsDown key below.
        reading.findViewById(R.id.switch_auto_download).performClick();
        ((SeekBar) reading.findViewById(R.id.seekBar)).setProgress(3);
        assertFalse(toggles.getBoolean("ttsDown", true));
        assertEquals(3, toggles.getInt("speechRate", 0));
        back();

        tap(R.id.tv_advanced_settings).findViewById(R.id.togglebutton_simple_reader).performClick();
        assertTrue(toggles.getBoolean("useSimpleReader", false));
        back();

        tap(R.id.tv_download_setting).findViewById(R.id.switch_download_wifi).performClick();
        // The Wi-Fi switch writes to the default preferences, and AutoDownloadSettingsHelper reads
        // the same flag back.
        assertFalse(defaults.getBoolean("downWifi", true));
        assertFalse(new AutoDownloadSettingsHelper(main).getWifiDownloadFlag());
        back();

        View storage = tap(R.id.tv_storage_info);
        storage.findViewById(R.id.switch_auto_delete).performClick();
        ((SeekBar) storage.findViewById(R.id.sb_auto_delete)).setProgress(300);
        assertTrue(AutoDeleteUtils.getAutoDelete());
        assertEquals(300, AutoDeleteUtils.getAutoDeleteSize(main));
        assertEquals("300 MB", ((TextView) storage.findViewById(R.id.tv_delete_number)).getText().toString());
        back();

        View notification = tap(R.id.tv_notification);
        // The notification screen shows the current Firebase token as its text.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                ((TextView) notification.findViewById(R.id.tv_fcm_token)).getText().toString());
        notification.findViewById(R.id.togglebutton_autodelete_storysetting).performClick();
        // This notification toggle is checked against the autoDown key.
        assertFalse(toggles.getBoolean("autoDown", true));
    }

    @Test
    public void storageScreenKeepsTheSavedAutoDeleteLimit() {
        View storage = tap(R.id.tv_storage_info);
        storage.findViewById(R.id.switch_auto_delete).performClick();
        ((SeekBar) storage.findViewById(R.id.sb_auto_delete)).setProgress(300);
        back();
        tap(R.id.tv_storage_info);
        // Reopening the storage screen must not overwrite the saved limit, so the helper still
        // reports 300.
        assertEquals(300, new AutoDownloadSettingsHelper(main).getMaxUsedSpace());
    }

    @Test
    public void storageBarSavesTheChosenSpace() {
        // Registers a data directory with 400000 blocks, 200000 of them free and available, so the
        // storage bar has room to move.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 400_000, 200_000, 200_000);
        View storage = tap(R.id.tv_storage_info);
        ((SeekBar) storage.findViewById(R.id.progressbar_data_storysetting)).setProgress(300);
        // The bar's progress is added to the minimum, so progress 300 is saved as MIN_USED_SPACE
        // plus 300.
        assertEquals(AutoDownloadSettingsHelper.MIN_USED_SPACE + 300, new AutoDownloadSettingsHelper(main).getMaxUsedSpace());
    }

    @Test
    public void contactUsMailsTheHelpDeskAndSendReportConfirms() {
        View contact = tap(R.id.tv_contact_us);
        contact.findViewById(R.id.tv_email_value).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail intent sits inside the chooser as EXTRA_INTENT, and its data URI carries the
        // help-desk address as its scheme-specific part.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@publisher.example", mail.getData().getSchemeSpecificPart());

        contact.findViewById(R.id.tv_setting_log).performClick();
        // The log appears in a single-button dialog. UseSimpleReader=false holds here because this
        // test never turns the simple reader on.
        String report = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextTextView)).getText().toString();
        assertTrue(report, report.contains("UseSimpleReader=false"));
        // The settings fragment is shown again so that tap finds the storage row from the settings
        // root.
        main.changeFragment(3);
        shadowOf(Looper.getMainLooper()).idle();

        tap(R.id.tv_storage_info).findViewById(R.id.tv_send_report).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EpaperSendReportActivity.class.getName(), next.getComponent().getClassName());
        // The report screen is built from the recorded intent, then its feedback check is ticked
        // and the report sent.
        EpaperSendReportActivity reportFromIntent = Robolectric.buildActivity(EpaperSendReportActivity.class, next).setup().get();
        reportFromIntent.findViewById(R.id.feedback_check).performClick();
        reportFromIntent.findViewById(R.id.btn_send).performClick();
        // The confirmation's text sits in the platform's android.R.id.message view, not in the
        // custom dialog's TextTextView.
        TextView sent = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Report sent successfully", sent.getText().toString());
    }

    @Test
    public void websiteItemOpensTheSiteInTheAppsWebPage() {
        tap(R.id.tv_webSite);
        Intent next = shadowOf(main).getNextStartedActivity();
        SinchewWebActivity site = Robolectric.buildActivity(SinchewWebActivity.class, next).setup().get();
        WebView page = site.findViewById(R.id.sinchew_webView);
        // The website row opens the app's own web page activity, loaded with the site's address,
        // instead of an external browser.
        assertEquals("https://www.newspaper.example", shadowOf(page).getLastLoadedUrl());
        site.findViewById(R.id.backImg).performClick();
        // The back image finishes the web page activity.
        assertTrue(site.isFinishing());
    }
}
