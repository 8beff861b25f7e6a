/*
 * Runs the store screens from end to end using the StoreScreens helpers. Each test opens the store
 * from the splash screen and then works the grid, date picker, section dialog, library tab,
 * SearchActivity, overflow menu, favourites or DashboardFragment. It checks adapter counts,
 * started intents and services, downloaded files and database rows. Activities started for a
 * result are built by hand from the recorded intent, and their results are passed back with
 * receiveResult.
 */
package com.cyvalor.starepaper.store;

import static com.cyvalor.starepaper.TestSupport.await;
import static com.cyvalor.starepaper.store.StoreScreens.TODAY;
import static com.cyvalor.starepaper.store.StoreScreens.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.FavoriteDB;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SinChewMuActivity;
import com.cyvalor.starepaper.ui.activity.favorite.FavoriteActivity;
import com.cyvalor.starepaper.ui.activity.favorite.FavoriteDeleteActivity;
import com.cyvalor.starepaper.ui.fragment.DashboardFragment;
import com.cyvalor.starepaper.ui.fragment.settings.SettingWebViewActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

/** The store by date and section, library, search, menu, favourites, deleting, dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** Read in each test: a field would be set before the test's application exists. */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void resetServer() throws Exception {
        // Settling must come before the reset, so that late callbacks still find this test's
        // server data and open tables.
        StoreScreens.settle();
        TestSupport.resetServer();
    }

    private static String firstId(GridView grid) {
        // Assumes a non-empty adapter holding Lots; callers only use it once a count check has
        // passed.
        return ((Lots) grid.getAdapter().getItem(0)).getID();
    }

    @Test
    public void browseByDateAndSection() {
        MainActivity main = StoreScreens.openStore();
        // Today's catalogue holds four papers.
        assertEquals(4, grid(main).getAdapter().getCount());

        main.findViewById(R.id.store_date_select2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePicker months start at zero, so March (month value 3) is passed as 2.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yesterday's date gives three papers, and 4001 comes first.
        await(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 3 && firstId(grid(main)).equals("4001"));

        // Section tab: the category dialog lists searchlist.php's sections; Metro Central is the third.
        ((Spinner) main.findViewById(R.id.spinner_category)).setSelection(0);
        // Two seconds of idling let delayed main-thread posts run before the section dialog is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_category) != null);
        RecyclerView sections = ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_category);
        // The dialog's RecyclerView has no view holders until it is measured and laid out; without
        // this, findViewHolderForAdapterPosition returns null.
        sections.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sections.layout(0, 0, 800, 800);
        // Position 2 is the third row, counting from zero.
        sections.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 1
                && firstId(grid(main)).equals("4003"));
        // A further two seconds of idling, followed by the combined assertion, show that no later
        // reload replaces the filtered grid.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("4003 1", firstId(grid(main)) + " " + grid(main).getAdapter().getCount());
    }

    @Test
    public void libraryTabListsDownloadedPaperAndOpensIt() throws Exception {
        // Only a signed-in reader may open papers.
        StoreScreens.signIn();
        MainActivity main = StoreScreens.openStore();
        // download returns only after the encrypted .sc file exists and the download tables have
        // been cleared of the paper.
        StoreScreens.download(main, "5002");
        ((Spinner) main.findViewById(R.id.spinner_category)).setSelection(1);
        // Spinner entry 1 switches the grid to the library adapter, which lists the single
        // downloaded paper.
        await(() -> grid(main).getAdapter() instanceof LibrayAdapter && grid(main).getAdapter().getCount() == 1);
        assertEquals("5002", firstId(grid(main)));

        grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
        Intent reader = shadowOf(main).getNextStartedActivity();
        // Started intents that have no component are skipped until the explicit intent for the
        // reader appears.
        while (reader.getComponent() == null) {
            reader = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(SinChewMuActivity.class.getName(), reader.getComponent().getClassName());
        // The reader is given the path of a file that has content.
        assertTrue(new File(reader.getData().getPath()).length() > 0);
        new LoginUser(context()).Logout();
    }

    /**
     * Kept so that the store's receiveResult can be matched to the request that started the
     * search.
     */
    private Intent searchIntent;

    private SearchActivity search(MainActivity main, String term) {
        main.findViewById(R.id.search).performClick();
        // The search icon starts SearchActivity for a result, and the test builds that activity
        // from the recorded intent.
        searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((SearchView) search.findViewById(R.id.search_newspaper)).setQuery(term, false);
        search.findViewById(R.id.button_search).performClick();
        return search;
    }

    @Test
    public void searchWithoutHitShowsEmptyState() {
        SearchActivity search = search(StoreScreens.openStore(), "zebra");
        await(() -> search.findViewById(R.id.tv_no_search_results).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchNextPageStartsAfterTheLastHitShown() {
        SearchActivity search = search(StoreScreens.openStore(), "the");
        GridView results = search.findViewById(R.id.listView);
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 10);
        // The user swipes up from the bottom of the results.
        SwipyRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(search.findViewById(R.id.SwipeRefreshLayout), "mListener");
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        await(() -> results.getAdapter().getCount() > 10);
        java.util.Set<String> hits = new java.util.HashSet<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            SearchResultObject hit = (SearchResultObject) results.getAdapter().getItem(i);
            hits.add(hit.getMag_id() + "/" + hit.getPage());
        }
        // Twelve rows with twelve distinct mag_id/page keys mean the second page added two hits
        // and repeated none from the first page.
        assertEquals(12, results.getAdapter().getCount());
        assertEquals(12, hits.size());
    }

    @Test
    public void searchAgainAfterBackShowsOnlyTheFreshResults() {
        SearchActivity search = search(StoreScreens.openStore(), "the");
        GridView results = search.findViewById(R.id.listView);
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 10);
        // Back to the form, and the same term is searched again.
        search.onBackPressed();
        search.findViewById(R.id.button_search).performClick();
        // A fixed three-second wait is used because a count of 10 holds both before and after the
        // new answer; 10 rather than 20 then shows the old rows were replaced.
        long answered = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > answered && results.getAdapter() != null);
        assertEquals(10, results.getAdapter().getCount());
    }

    @Test
    public void searchHitOpensItsPageAndTheStoreTakesThePaper() {
        MainActivity main = StoreScreens.openStore();
        SearchActivity search = search(main, "padi");
        GridView results = search.findViewById(R.id.listView);
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);

        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent pageIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        // The only hit for "padi" belongs to paper 4001.
        assertEquals("4001", pageIntent.getStringExtra("mag_id"));
        SettingWebViewActivity page = Robolectric.buildActivity(SettingWebViewActivity.class, pageIntent).setup().get();
        page.findViewById(R.id.webview_action_button).performClick();
        // The page's result goes to the search screen, which finishes; the search result then goes
        // to the store with the saved request intent.
        shadowOf(search).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Half a second on, the store goes to that paper's date and starts its download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals("4001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("dlBookId"));
        // The static selectDate now holds yesterday, which is 4001's date.
        assertEquals(LocalDate.now().minusDays(1).toString(), StoreMainFragmentContainer.selectDate);
    }

    @Test
    public void menuRefreshAndDownloadAll() throws Exception {
        MainActivity main = StoreScreens.openStore();
        // Changing "days_ago" from 1 to 0 moves yesterday's papers to today, so Refresh shows 7
        // papers instead of 4. The file is read relative to the working directory.
        TestSupport.putServerData("catalogue.json", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/catalogue.json"))).replace("\"days_ago\": 1", "\"days_ago\": 0"));
        StoreScreens.chooseMenu(main, "Refresh");
        await(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 7);

        StoreScreens.chooseMenu(main, "Download All");
        // The free edition's four papers start; the subscription edition's are left to the user.
        java.util.Set<String> started = new java.util.TreeSet<>();
        // Each poll takes the next started service and runs it. TreeSet.add returns false for an
        // ID already seen, so a repeated start runs only once. Polling stops once both 4002 and
        // 5001 have .sc files.
        await(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && started.add(service.getStringExtra("dlBookId"))) {
                Robolectric.buildService(com.cyvalor.starepaper.downloadModule.DownloadFileService.class, service).create().startCommand(0, 1);
            }
            return StoreScreens.paperFile("4002", TODAY, ".sc").exists() && StoreScreens.paperFile("5001", TODAY, ".sc").exists();
        });
        // TreeSet keeps the IDs sorted, so the exact set of four can be compared as a fixed
        // string.
        assertEquals("[4001, 4002, 5001, 5002]", started.toString());
    }

    @Test
    public void menuDeleteDownloadsRemovesTheChosenPaper() {
        MainActivity main = StoreScreens.openStore();
        StoreScreens.download(main, "5001");
        StoreScreens.chooseMenu(main, "Delete Downloads");
        Intent deleteIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        LibDeleteListActivity delete = Robolectric.buildActivity(LibDeleteListActivity.class, deleteIntent).setup().get();
        // One second of idling lets the delete list load before its rows are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        GridView rows = delete.findViewById(R.id.listView);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Clicking a row marks it, delete_book asks for confirmation, and YesButton confirms.
        rows.getChildAt(0).performClick();
        delete.findViewById(R.id.delete_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        // moveToFirst is false on an empty cursor, so this checks that no row is left for 5001.
        await(() -> !StoreScreens.paperFile("5001", TODAY, ".sc").exists()
                && !DownloadedBookDB.getInstance(context()).getBook("5001").moveToFirst());
    }

    @Test
    public void menuDeleteAllAndRefresh() {
        MainActivity main = StoreScreens.openStore();
        StoreScreens.download(main, "5001");
        StoreScreens.chooseMenu(main, "Delete All & Refresh");
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        // A null result means no downloaded-book record is left for 5001.
        await(() -> !StoreScreens.paperFile("5001", TODAY, ".sc").exists()
                && DownloadedBookDB.getInstance(context()).isUserDownloadBook("5001", "") == null);
    }

    @Test
    public void favouritesSyncedListedAndDeleted() throws Exception {
        StoreScreens.signIn();
        // Logout sits in finally, so a failed check cannot leave the reader signed in for later
        // tests.
        try {
            MainActivity main = StoreScreens.openStore();
            // Waits until the favourites have been stored in FavoriteDB before the Collection list
            // is opened.
            await(() -> new FavoriteDB(context()).getAllBook() != null);
            StoreScreens.chooseMenu(main, "Collection");
            Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            FavoriteActivity list = Robolectric.buildActivity(FavoriteActivity.class, listIntent).setup().get();
            assertEquals(2, ((GridView) list.findViewById(R.id.listView)).getAdapter().getCount());

            list.findViewById(R.id.delete_book).performClick();
            Intent deleteIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            FavoriteDeleteActivity delete = Robolectric.buildActivity(FavoriteDeleteActivity.class, deleteIntent).setup().get();
            GridView rows = delete.findViewById(R.id.listView);
            await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
            rows.getChildAt(0).performClick();
            delete.findViewById(R.id.delete_book).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.YesButton) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
            // Passing RESULT_OK back to the list makes it reload, leaving one favourite.
            shadowOf(list).receiveResult(deleteIntent, Activity.RESULT_OK, null);
            assertEquals(1, ((GridView) list.findViewById(R.id.listView)).getAdapter().getCount());
            // The server keeps the other favourite only.
            String left = TestSupport.serverData("favourites.json");
            // Only 5003 is gone, so the first row deleted was 5003.
            assertTrue(left.contains("4002") && !left.contains("5003"));
        } finally {
            new LoginUser(context()).Logout();
        }
    }

    @Test
    public void dashboardShowsTheNewestPapers() {
        MainActivity main = StoreScreens.openStore();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new DashboardFragment()).commitNow();
        RecyclerView list = main.findViewById(R.id.rv_dashboard_main);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertNotNull(main.findViewById(R.id.iv_dashboard_banner));
        assertFalse(main.isFinishing());
    }

    @Test
    public void dashboardLeftBeforeItsReplyClosesItsLoadingDialog() {
        MainActivity main = StoreScreens.openStore();
        DashboardFragment dashboard = new DashboardFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dashboard).commitNow();
        // Right after the commit, the newest dialog is the dashboard's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The fragment is removed before its reply arrives; the await then requires that dialog to
        // close anyway.
        main.getSupportFragmentManager().beginTransaction().remove(dashboard).commitNow();
        await(() -> !loading.isShowing());
    }
}
