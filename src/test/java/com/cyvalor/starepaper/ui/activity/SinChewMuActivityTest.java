/*
 * Checks the paper reader opened through the fixture: page turns, page measuring, the guest login
 * prompt, favourites online and offline, page sharing, moving on to the next paper, the simple
 * reader, and the link, audio, video and screenshot overlays. Before each test a user signs in and
 * paper 5001 is downloaded. After each test the screenshot switch and server data are reset. The
 * overlay helper finds a page's overlay view by the type stored in its tag, and the article reader
 * tests reuse it. A local content provider is registered under the media store authority so that a
 * change notice finds one screenshot row.
 */
package com.cyvalor.starepaper.ui.activity;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.custom.InteractiveData;
import com.artifex.mupdfdemo.custom.activity.SimpleWebView;
import com.artifex.mupdfdemo.custom.activity.WebViewActivity;
import com.artifex.mupdfdemo.custom.utils.DialogUtils;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.database.OfflineFavoriteDB;
import com.cyvalor.starepaper.database.OfflineRemoveFavoriteDB;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.store.StoreScreens;
import com.cyvalor.starepaper.ui.activity.webviewpdf.WebViewPDFActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The reader: a downloaded paper opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SinChewMuActivityTest {
    private Context context;
    /**
     * The library row the store download wrote, read back from the downloaded-books table.
     */
    private Lots paper;

    @Before
    public void downloadedPaper() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ReaderFixture.signIn();
        paper = ReaderFixture.download(ReaderFixture.PAPER);
    }

    @After
    public void resetServer() throws Exception {
        // The screenshot switch is static and outlives the test, so it is cleared here.
        DialogUtils.isScreenShotEnabled = false;
        TestSupport.resetServer();
    }

    @Test
    public void opensThePaperAndTurnsPages() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        TextView number = reader.findViewById(R.id.pageNumberView);
        // Four pages, labelled one-based.
        assertEquals("1 / 4", number.getText().toString());
        // Pages are tagged with their zero-based index; a drawable on page 0 shows that the page
        // was rendered.
        View page = ((ViewPager) reader.findViewById(R.id.pagerView)).findViewWithTag(0);
        assertNotNull(((ImageView) page.findViewById(R.id.pageImage)).getDrawable());
        reader.findViewById(R.id.nextPageButton).performClick();
        assertEquals("2 / 4", number.getText().toString());
    }

    @Test
    public void measuresAPageOfOneHundredPoints() throws Exception {
        File pdf = new File(context.getCacheDir(), "square.pdf");
        // A one-page PDF of 100 by 100 points is written with PDFBox, so the expected size is
        // known exactly.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(100, 100)));
            document.save(pdf);
        }
        MuPDFCore core = new MuPDFCore(context, pdf.getPath(), null);
        assertEquals(1, core.countPages());
        // Sizes come back in points, so 100 by 100 is returned unchanged.
        assertEquals(new PointF(100, 100), core.getPageSize(0));
    }

    @Test
    public void guestsAreAskedToLogIn() {
        BaseActivity.currentUser.Logout();
        // Logged out, opening starts no activity (a null intent) and shows a login prompt dialog
        // instead.
        assertNull(ReaderFixture.open(paper));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextTextView)).getText()
                .toString().contains("Please login"));
    }

    @Test
    public void bookmarksOnlineThenOffline() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        OfflineFavoriteDB favourites = new OfflineFavoriteDB(context);
        reader.findViewById(R.id.favButton).performClick();
        // The add finishes asynchronously, so the test waits for its toast before reading the
        // table.
        await(() -> "Page 1 added to your favourites".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // An online add is also kept locally, as one row for paper 5001, page 1.
        assertEquals(1, favourites.getBook(ReaderFixture.PAPER, "1").getCount());
        reader.findViewById(R.id.favButton).performClick();
        await(() -> "Page 1 removed from your favourites".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, favourites.getBook(ReaderFixture.PAPER, "1").getCount());

        // Clearing the active network makes the reader treat the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reader.findViewById(R.id.nextPageButton).performClick();
        reader.findViewById(R.id.favButton).performClick();
        // Offline, the add for page 2 is written to the local table at once, and an alert is
        // shown.
        assertEquals(1, favourites.getBook(ReaderFixture.PAPER, "2").getCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aFavouriteAddedOnlineAndRemovedOfflineIsQueuedForTheServer() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        reader.findViewById(R.id.favButton).performClick();
        await(() -> "Page 1 added to your favourites".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reader.findViewById(R.id.favButton).performClick();
        // Removing offline a favourite that was added online leaves a row in the removal table.
        assertEquals(1, new OfflineRemoveFavoriteDB(context).getBook(ReaderFixture.PAPER, "1").getCount());
    }

    @Test
    public void sharesThePageLink() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        reader.findViewById(R.id.nextPageButton).performClick();
        reader.findViewById(R.id.shareButton).performClick();
        // The share link arrives asynchronously, so the test polls until the chooser starts.
        await(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link ends with the paper id and the one-based page, here 5001 and page 2.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/5001/2"));
        // The paper has four pages: the server refuses a fifth, and the reader says why.
        reader.sharePage(5);
        await(() -> "No paper or page to share".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensTheNextPaperAtTheEnd() throws Exception {
        // A second paper is downloaded so that one follows 5001.
        ReaderFixture.download("5002");
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        // Four next clicks from page 1 go past the last page, and the reader starts itself again
        // with the next paper's bookID.
        for (int i = 0; i < 4; i++) reader.findViewById(R.id.nextPageButton).performClick();
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(SinChewMuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("bookID"));
    }

    @Test
    public void simpleReaderShowsEveryPage() {
        // This preference switch makes opening choose the simple web reader.
        context.getSharedPreferences("toggles", Context.MODE_PRIVATE).edit().putBoolean("useSimpleReader", true).commit();
        Intent intent = ReaderFixture.open(paper);
        assertEquals(WebViewPDFActivity.class.getName(), intent.getComponent().getClassName());
        WebViewPDFActivity simple = Robolectric.buildActivity(WebViewPDFActivity.class, intent).setup().get();
        // The list shows one row per page, four in all.
        assertEquals(4, ((ListView) simple.findViewById(R.id.pdfPageList)).getAdapter().getCount());
    }

    @Test
    public void linkOverlayOpensItsPage() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        // The link overlay on the first page starts a simple web screen that loads the story URL.
        overlay(reader, 0, "a").performClick();
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
        SimpleWebView view = Robolectric.buildActivity(SimpleWebView.class, web).setup().get();
        assertEquals("https://www.example.com/stories/rain-season",
                shadowOf((android.webkit.WebView) view.findViewById(R.id.mupdf_webview)).getLastLoadedUrl());
    }

    @Test
    public void audioOverlayPlaysItsSound() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        // The sound file sits in a media folder two levels above the encrypted paper file.
        File sound = new File(StoreScreens.paperFile(ReaderFixture.PAPER, StoreScreens.TODAY, ".sc").getParentFile().getParentFile(), "media/a703.wav");
        assertTrue(sound.exists());
        // Robolectric's media player must have media info registered for a data source before that
        // source can be prepared; here the duration is 100 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        overlay(reader, 0, "audio").performClick();
        // The player is read from the reader's private field to check which source it was given.
        MediaPlayer player = ReflectionHelpers.getField(reader, "mediaPlayer");
        assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(player).getDataSource());
    }

    @Test
    public void youtubeOverlayCuesItsVideo() {
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        overlay(reader, 0, "youtube").performClick();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        YouTubePlayerView.StandInPlayer player = ReflectionHelpers.getField(screen, "player");
        // The video screen's player holds the video id cued from the overlay.
        assertEquals("harbour-tour", player.cuedVideoId);
    }

    @Test
    public void screenshotShowsTheWarning() {
        DialogUtils.isScreenShotEnabled = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Watching for screenshots needs the switch, storage read permission and a media store
        // provider to query.
        Robolectric.setupContentProvider(Screenshots.class, MediaStore.AUTHORITY);
        SinChewMuActivity reader = ReaderFixture.reader(paper);
        // A change on the external images URI wakes the reader's observer, which queries the
        // provider and finds the single screenshot row.
        reader.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The warning dialog appears only after asynchronous work, so the test polls for its title
        // view.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_warning_title) != null);
        assertEquals(reader.getString(R.string.string_warning_first_five_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warning_title)).getText().toString());
    }

    static View overlay(SinChewMuActivity reader, int page, String type) {
        // The page is found by its tag in the pager, so it must already be built; throws if it is
        // not.
        ViewGroup layer = ((ViewPager) reader.findViewById(R.id.pagerView)).findViewWithTag(page).findViewById(R.id.pageOverlays);
        for (int i = 0; i < layer.getChildCount(); i++) {
            Object tag = layer.getChildAt(i).getTag();
            // Returns the first child whose tag is interactive data of that type; children with
            // other tags are skipped.
            if (tag instanceof InteractiveData && ((InteractiveData) tag).getInterType().equals(type)) return layer.getChildAt(i);
        }
        // Fails the calling test when the page has no overlay of the type.
        throw new AssertionError("no " + type + " overlay on page " + page);
    }

    /** The media store with one screenshot in it. */
    public static class Screenshots extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/storage/emulated/0/Pictures/Screenshots/Screenshot_20210601.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used here; the remaining methods return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
