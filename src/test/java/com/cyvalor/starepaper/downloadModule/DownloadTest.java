/*
 * Runs the store's download flow end to end under Robolectric against the test server. It checks
 * the files written under the storage root, the downloading and downloaded tables, the dialogs
 * shown and the services started. Most tests open the store through StoreScreens, tap a paper by
 * its id, then run the started download service by hand, because Robolectric only records a
 * started service. After each test, App.storageLimitByGB goes back to 1000 and
 * TestSupport.resetServer restores the server data and releases the singletons that hold the
 * finished test's application.
 */
package com.cyvalor.starepaper.downloadModule;

import static com.cyvalor.starepaper.TestSupport.await;
import static com.cyvalor.starepaper.store.StoreScreens.TODAY;
import static com.cyvalor.starepaper.store.StoreScreens.paperFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.downloadModule.newdownloader.SchedulerDownloaderService;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.services.MorningBroadcastReceiver;
import com.cyvalor.starepaper.store.StoreScreens;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.DownloadJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Download a paper, cancel and stop, storage checks and auto delete, the scheduled path. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** Read in each test: a field would be set before the test's application exists. */
    private static Context context() {
        // Robolectric makes a new application for each test, so this always returns the current
        // test's one.
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void resetServer() throws Exception {
        StoreScreens.settle();
        // Some tests raise this static limit. It outlives the test, so it is put back before the
        // next one runs.
        App.storageLimitByGB = 1000;
        TestSupport.resetServer();
    }

    @Test
    public void tapDownloadsEncryptsAndRecordsThePaper() throws Exception {
        MainActivity main = StoreScreens.openStore();
        File sc = StoreScreens.download(main, "5001");
        byte[] stored = Files.readAllBytes(sc.toPath());
        // A plain PDF starts with the four bytes %PDF, so any other start shows the paper was
        // stored encrypted.
        assertFalse(new String(stored, 0, 4, "ISO-8859-1").equals("%PDF"));
        // Two folders up from the .sc file is the paper's own folder. Its large image for page 4
        // shows that the page images were fetched as well.
        assertTrue(new File(sc.getParentFile().getParentFile(), "pages/large/4.JPG").exists());
        assertNotNull(DownloadedBookDB.getInstance(context()).isUserDownloadBook("5001", ""));
        // The downloading row may be removed after the file appears, hence the wait.
        await(() -> DownloadingDB.getInstance(context()).getBook("5001") == null);
    }

    @Test
    public void tapDownloadsOnADeviceWithoutWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null Wi-Fi network info makes the device report no Wi-Fi, yet the download must still
        // go ahead.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        MainActivity main = StoreScreens.openStore();
        assertTrue(StoreScreens.download(main, "5001").exists());
    }

    @Test
    public void cancelOneDownload() {
        MainActivity main = StoreScreens.openStore();
        StoreScreens.tap(main, "5002");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Once the service has been started, a second tap on the same paper asks whether to
        // cancel, and Yes is chosen.
        StoreScreens.tap(main, "5002");
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        // The service from the first tap runs only now, after the cancel, and must leave no row,
        // record or folder for 5002.
        StoreScreens.runStartedDownloadService();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(DownloadingDB.getInstance(context()).getBook("5002"));
        assertNull(DownloadedBookDB.getInstance(context()).isUserDownloadBook("5002", ""));
        assertFalse(paperFile("5002", TODAY, ".sc").getParentFile().getParentFile().exists());
    }

    @Test
    public void stopAllDownloadsClearsEveryDownload() {
        MainActivity main = StoreScreens.openStore();
        StoreScreens.tap(main, "5001");
        StoreScreens.tap(main, "5002");
        await(() -> DownloadingDB.getInstance(context()).getBook("5001") != null
                && DownloadingDB.getInstance(context()).getBook("5002") != null);
        // stopAllDownloads must report true here. getAllBookNoRepeat then gives null, meaning the
        // downloading table holds nothing.
        assertTrue(GET.stopAllDownloads(main));
        assertNull(DownloadingDB.getInstance(context()).getAllBookNoRepeat());
        // Turning "the cursor has a row" into a non-null value makes assertNull fail if any
        // downloaded record for 5001 was kept.
        assertNull(DownloadedBookDB.getInstance(context()).getBook("5001").moveToFirst() ? "row" : null);
    }

    @Test
    public void notEnoughSpaceRefusesTheDownload() {
        MainActivity main = StoreScreens.openStore();
        // Another paper far larger than any disk is downloading.
        Bundle huge = new Bundle();
        huge.putString(Lots.BOOK_ID, "9999");
        // A quarter of Long.MAX_VALUE exceeds any disk but leaves headroom, so adding a few
        // ordinary sizes to it stays within a long.
        huge.putString(Lots.BOOK_SIZE, String.valueOf(Long.MAX_VALUE / 4));
        DownloadingDB.getInstance(context()).storeBookOnClick(new Lots(huge), 0, true);
        StoreScreens.tap(main, "5001");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView);
        // The refusal shows as a dialog with the not-enough-space title, and no service starts
        // even after a second of looper time.
        assertEquals(context().getString(R.string.store_not_enough_space_title), title.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void storageAlertDeletesPastPapersAndGoesOn() {
        MainActivity main = StoreScreens.openStore();
        StoreScreens.download(main, "5001");
        // With the limit at Integer.MAX_VALUE, the next tap meets the storage alert instead of
        // downloading at once.
        App.storageLimitByGB = Integer.MAX_VALUE;
        StoreScreens.tap(main, "5002");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(paperFile("5001", TODAY, ".sc").exists());
        assertNull(DownloadedBookDB.getInstance(context()).isUserDownloadBook("5001", ""));
        StoreScreens.runStartedDownloadService();
        await(() -> paperFile("5002", TODAY, ".sc").exists());
    }

    @Test
    public void aRemovableCardWithRoomGetsTheDownloadedPaper() {
        // The build names the card (SECONDARY_STORAGE); here it reports about 780 MB free, beside
        // a mounted primary volume.
        File card = new File(System.getenv("SECONDARY_STORAGE"));
        // Emptying the card first keeps files from an earlier run from satisfying the wait below.
        ExternalStorageHelper.deleteRecursive(card);
        ShadowStatFs.registerStats(card, 400_000, 200_000, 200_000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = StoreScreens.openStore();
        StoreScreens.tap(main, "5001");
        StoreScreens.runStartedDownloadService();
        // On the card the paper sits under the day's folder, then draft and its id. The .PDF
        // beside the .sc must be gone once the download ends.
        File sc = new File(card, TODAY + "/draft/5001/Interactive_pdf/5001.sc");
        File lastPage = new File(card, TODAY + "/draft/5001/pages/large/4.JPG");
        await(() -> sc.exists() && !new File(sc.getParentFile(), "5001.PDF").exists() && lastPage.exists());
    }

    @Test
    public void spaceCleanupKeepsTodaysPapersWhateverTheLocalesDigits() {
        Locale locale = Locale.getDefault();
        // The fa locale writes digits in its own numerals. The cleanup must still recognise the
        // TODAY folder, named with Latin digits, as today's.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            File root = new File(ExternalStorageHelper.init(context()).getStoragePath());
            File today = new File(root, TODAY);
            File past = new File(root, "2020-01-01");
            today.mkdirs();
            past.mkdirs();
            // more than any deletion frees, so every past folder goes
            assertFalse(SchedulerDownloaderService.progressiveDeleteOldDirectory(context(), root, Long.MAX_VALUE / 2));
            assertTrue(today.exists());
            assertFalse(past.exists());
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theAutoDownloadJobDownloadsTodaysPapers() {
        openedWithAutoDownloadOn();
        // the data folder the scheduler measures has room
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 400_000, 200_000, 200_000);
        // Schedules the job a day ahead. The test then runs it at once through android-job instead
        // of waiting.
        DownloadJob.scheduleJob(TimeUnit.DAYS.toMillis(1));
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(DownloadJob.TAG_JOB_AUTO_DOWNLOAD).iterator().next();
        // what android-job's platform service does when the system runs the job
        JobProxy.Common job = new JobProxy.Common(context(), new JobCat("DownloadTest"), request.getJobId());
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(job.getPendingRequest(true, true), null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScheduledDownloadService.class.getName(), started.getComponent().getClassName());
        // With true as the default, a missing extra fails this check, so the job must mark the run
        // as a morning run explicitly.
        assertFalse(started.getBooleanExtra("key_isnight", true));
        // Flags 0 and start id 1 are what a first start from the system would pass.
        Robolectric.buildService(ScheduledDownloadService.class, started).create().startCommand(0, 1);
        // the Nation edition's papers of the day are free, so both are queued, each as a tap would
        StoreScreens.runStartedDownloadService();
        StoreScreens.runStartedDownloadService();
        // Both papers must end up as .sc files under today's folder.
        await(() -> paperFile("5001", TODAY, ".sc").exists() && paperFile("5002", TODAY, ".sc").exists());
    }

    /** The app was opened before (it keeps the server's addresses), and auto download is on. */
    private static void openedWithAutoDownloadOn() {
        // The settings helper's changes take effect only after saveChanges().
        StoreScreens.openStore();
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(context());
        settings.setAutoDownloadFlag(true);
        settings.saveChanges();
    }

    @Test
    public void theMorningRunWithoutRoomNotifiesInsteadOfDownloading() {
        openedWithAutoDownloadOn();
        Intent morning = new Intent(context(), ScheduledDownloadService.class).putExtra(ScheduledDownloadService.KEY_ISNIGHT, false);
        // No stats are registered for the data folder here, so the morning run finds no room. It
        // posts a notification asking for space and starts no download.
        Robolectric.buildService(ScheduledDownloadService.class, morning).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(notification ->
                String.valueOf(notification.extras.get(Notification.EXTRA_TEXT)).contains("increase the available space")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void morningAlarmAndBootFollowTheCodesOwnSwitches() {
        // onlyiOSWay is on: boot schedules no alarm and the morning run starts no download.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest must register BootCompletedReceiver for boot. The receiver is then called
        // directly, since nothing here sends the broadcast.
        assertTrue(context().getPackageManager().queryBroadcastReceivers(boot, 0).stream()
                .anyMatch(receiver -> receiver.activityInfo.name.equals(BootCompletedReceiver.class.getName())));
        new BootCompletedReceiver().onReceive(context(), boot);
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(context());
        settings.setAutoDownloadFlag(true);
        settings.saveChanges();
        new MorningBroadcastReceiver().onReceive(context(), new Intent(context(), MorningBroadcastReceiver.class));
        // The morning receiver takes a wake lock and leaves it held, yet starts no service even
        // with auto download on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
