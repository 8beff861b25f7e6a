/*
 * Drives a downloaded paper's reader from the first page's headline overlay into two article
 * screens, and checks the rating prompt shown when the reader is left. Before each test a user
 * signs in, paper 5001 is downloaded through the store and its reader is opened. After each test
 * the server data is reset. The headline helper taps the overlay, picks a dialog button, presses
 * the follow-up alert's positive button and drains the main looper, so the started intent is
 * queued before a test reads it.
 */
package com.cyvalor.starepaper.ui.activity;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.custom.utils.RateHelper;
import com.artifex.mupdfdemo.texttospeech.InteractiveTextToSpeechActivity;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.models.newspaper.Lots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import my.fireworks.pdfinteractive.ui.PDFInteractiveActivity;
import my.fireworks.pdfinteractive.utils.AppPreference;

/** The article readers a headline opens and the rate prompt on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadersTest {
    /**
     * Rebuilt before each test, so no page turn or open dialog carries over from one test to the
     * next.
     */
    private SinChewMuActivity reader;

    @Before
    public void openPaper() throws Exception {
        // Signing in must come first: with no current user, opening the paper starts nothing and
        // shows a login prompt, as the guest test in the reader tests shows.
        ReaderFixture.signIn();
        Lots paper = ReaderFixture.download(ReaderFixture.PAPER);
        reader = ReaderFixture.reader(paper);
    }

    @After
    public void resetServer() throws Exception {
        // Puts back any server data a test changed, so the next test starts from the default
        // responses.
        TestSupport.resetServer();
    }

    /** Taps the first page's headline and picks a button of the headline dialog, then its "Dismiss". */
    private void headlineChoice(int button) {
        // The first page's overlay of type text is the headline; clicking it opens a dialog whose
        // buttons choose which article screen starts.
        SinChewMuActivityTest.overlay(reader, 0, "text").performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The choice raises an alert, and its positive button is pressed as the Dismiss step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains posted work so the started activity is recorded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textToSpeechReaderGoesBackToTheArticlesPage() {
        headlineChoice(R.id.pageview_btn);
        Intent started = shadowOf(reader).getNextStartedActivity();
        // The article screen opens at object index 0, the tapped headline; the default of -1 makes
        // a missing extra fail the check.
        assertEquals(0, started.getIntExtra("textspeechobject_idx", -1));
        // The article list reaches the screen through a static field rather than the intent, and
        // holds two articles here.
        assertEquals(2, InteractiveTextToSpeechActivity.mTextSpeechObjects.size());

        InteractiveTextToSpeechActivity articles = Robolectric.buildActivity(InteractiveTextToSpeechActivity.class, started).setup().get();
        // Moving to the next article and then choosing page view from the options dialog finishes
        // the screen with a result.
        articles.findViewById(R.id.next_article).performClick();
        articles.findViewById(R.id.btn_more_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pageview_btn).performClick();
        assertTrue(articles.isFinishing());

        // Robolectric does not deliver activity results by itself, so the finished screen's result
        // code and intent are fed back to the reader by hand.
        shadowOf(reader).receiveResult(started, shadowOf(articles).getResultCode(), shadowOf(articles).getResultIntent());
        // The second article's page is index 1, so both the pager and the one-based label move
        // there.
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.pagerView)).getCurrentItem());
        assertEquals("2 / 4", ((TextView) reader.findViewById(R.id.pageNumberView)).getText().toString());
    }

    @Test
    public void audioReaderLoadsTheArticlesAndMovesBetweenThem() {
        headlineChoice(R.id.ll_play);
        Intent started = shadowOf(reader).getNextStartedActivity();
        // The audio screen is keyed by the paper id, the fixture's paper 5001.
        assertEquals("5001", started.getStringExtra(PDFInteractiveActivity.MAGAZINE_ID));
        PDFInteractiveActivity audio = Robolectric.buildActivity(PDFInteractiveActivity.class, started).setup().get();
        TextView title = audio.findViewById(my.fireworks.pdfinteractive.R.id.tv_title);
        // Titles arrive asynchronously, so the test polls until the first article's title shows.
        await(() -> "Rain season starts early".equals(title.getText().toString().trim()));
        audio.findViewById(my.fireworks.pdfinteractive.R.id.iv_next).performClick();
        // Next moves to the second article with no further wait.
        assertEquals("New library opens", title.getText().toString().trim());
    }

    @Test
    public void leavingAsksForARatingWhenItIsTime() {
        // Setting the RATE flag makes leaving the reader count as time to ask for a rating.
        AppPreference.Companion.getInstance(reader).putBoolean("RATE", true);
        reader.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Choosing happy and then yes opens the store listing for the app's package and finishes
        // the reader.
        rate.findViewById(R.id.tv_rate_happy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rate_happy_yes).performClick();
        assertEquals("market://details?id=com.cyvalor.starepaper", shadowOf(reader).getNextStartedActivity().getDataString());
        assertTrue(reader.isFinishing());
        // Once the prompt has been answered, it is no longer due.
        assertEquals(false, RateHelper.isTimeToShowRateDialog(reader));
    }
}
