package com.cyvalor.starepaper.store;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadBookCheckSizeDB;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.downloadModule.DownloadFileService;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SplashScreenActivity;
import com.cyvalor.starepaper.utils.AppPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

/** Opens the store and downloads papers through it, as a user does. */
public final class StoreScreens {
    public static final String TODAY = LocalDate.now().toString();

    private StoreScreens() {
    }

    /** From the app's start to the main screen with the store's grid filled from the stand-in catalogue. */
    public static MainActivity openStore() {
        forgetOpenDatabases();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> AppPreference.Companion.getInstance(RuntimeEnvironment.getApplication()).getString("authbearer") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        await(() -> showsPapers(main));
        return main;
    }

    /** The store's grid is on screen and filled from the catalogue. */
    public static boolean showsPapers(MainActivity main) {
        GridView grid = grid(main);
        return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
    }

    /**
     * Ends a test with the app at rest: late download callbacks still run against this test's
     * application (TestSupport.resetServer, which follows, lets go of the tables it opened).
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** The app keeps its download tables open in static fields, which outlive a test's application. */
    public static void forgetOpenDatabases() {
        for (Class<?> table : new Class<?>[] {DownloadedBookDB.class, DownloadingDB.class, DownloadBookCheckSizeDB.class}) {
            try {
                java.lang.reflect.Field field = table.getDeclaredField("db");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Opened again on this test's application, as a new process would.
        Context app = RuntimeEnvironment.getApplication();
        DownloadedBookDB.getInstance(app);
        DownloadingDB.getInstance(app);
        DownloadBookCheckSizeDB.getInstance(app);
    }

    /** The grid of the tab on screen. */
    public static GridView grid(MainActivity main) {
        androidx.fragment.app.Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.store_and_lib);
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.store_gridview);
    }

    public static int position(MainActivity main, String paperId) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Lots) grid.getAdapter().getItem(i)).getID().equals(paperId)) {
                return i;
            }
        }
        throw new AssertionError("paper " + paperId + " not in the grid");
    }

    public static void tap(MainActivity main, String paperId) {
        int position = position(main, paperId);
        grid(main).performItemClick(grid(main).getChildAt(position), position, position);
    }

    /** Runs the download service the store asked the system for, once. */
    public static void runStartedDownloadService() {
        Context app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadFileService.class, service).create().startCommand(0, 1);
    }

    /** Taps a paper of today in the store and waits for its encrypted PDF. */
    public static File download(MainActivity main, String paperId) {
        tap(main, paperId);
        runStartedDownloadService();
        File sc = paperFile(paperId, TODAY, ".sc");
        Context app = RuntimeEnvironment.getApplication();
        await(() -> sc.exists() && !paperFile(paperId, TODAY, ".PDF").exists() && DownloadingDB.getInstance(app).getBook(paperId) == null
                && new DownloadingQueryDB(app).getAllQueryBookDownloadList(paperId) == null);
        return sc;
    }

    /** Signs in as the stand-in server's customer 1001, as a login stores it. */
    public static void signIn() throws Exception {
        new LoginUser(RuntimeEnvironment.getApplication(), new JSONObject("{firstName:Mei,lastName:Tan,"
                + "userEmail:'mei.ling@example.com',state:success,gender:2,message:'',userID:'1001',subscription:''}"), "secret123");
    }

    public static File paperFile(String paperId, String date, String extension) {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(root, date + "/draft/" + paperId + "/Interactive_pdf/" + paperId + extension);
    }

    public static void chooseMenu(MainActivity main, String label) {
        Spinner menu = main.findViewById(R.id.my_epaper_spinner);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(label)) {
                menu.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }
}
