/*
 * Runs the scheduled automatic download of today's e-paper issues as a JobIntentService.
 * onHandleWork checks the auto-download setting, formats today's date and asks the epaper list API
 * for that date. onResponse rebuilds the edition hierarchy and picks the lots to fetch:
 * subscribed, download-enabled editions matching the day or night run, not yet downloaded or
 * downloading. It then checks their total size against the configured space limit and free
 * storage, deleting older dated folders when auto delete is on. Lots are then handled one at a
 * time: downloadLotFile fetches a lot's XML file list, and its callback hands the files on and
 * calls downloadLotFile again.
 */
package com.cyvalor.starepaper.downloadModule.newdownloader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.AlarmHelper;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.DownloadAuditLog;
import com.cyvalor.starepaper.downloadModule.DownloadFileService;
import com.cyvalor.starepaper.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.epaper.EpaperListResponse;
import com.cyvalor.starepaper.models.newspaper.EditionObject;
import com.cyvalor.starepaper.models.newspaper.LotCategory;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.newspaper.MainCatolog;
import com.cyvalor.starepaper.models.newspaper.SectionCatogory;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SplashScreenActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.cyvalor.starepaper.utils.URLHelp;
import com.cyvalor.starepaper.utils.Utility;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchedulerDownloaderService extends JobIntentService implements Callback<EpaperListResponse> {

    private static final String TAG = "ScheduledDService";
    /**
     * Work for this class is always enqueued under this job ID; JobIntentService expects one fixed
     * ID per service class.
     */
    public static final int JOB_ID = 1;

    private Context serviceContext;
    private URLHelp sinChewURL;

    /**
     * Queue of lots still to fetch in the current run, filled by onResponse and consumed from the
     * front by downloadLotFile; it stays null until a 200 response arrives.
     */
    private Vector<Lots> lotsVector;

    private ArrayList<EditionObject> editionObject;

    private ArrayList<SectionCatogory> sections;

    private ArrayList<Lots> lots;

    /**
     * Space limit in bytes, static so the static progressiveDeleteOldDirectory can read it;
     * onCreate resets it to zero and onResponse sets it from the MB setting before any deletion is
     * tried.
     */
    private static long maxAppUsedSpace = 0L;

    /**
     * Counts retries of the list request; it is shared by the no-network path and onFailure, so
     * both kinds of retry count against the same limit.
     */
    private int retry_download_counter = 0;
    private Handler serviceHandler = null;
    /**
     * Kept in a field so each retry asks for the same date that the first request used.
     */
    private String download_date_string = null;

    private EditionCategorySettingsHelper editionHelper;
    private ExternalStorageHelper storageHelper;
    private LotDownloadFlagHelper editionDownloadFlagHelper;
    private AutoDownloadSettingsHelper autoDownloadSettings;

    //flag to check for night download intent
    private boolean isNightFlag = false;
    /**
     * Intent extra that marks a night run; onResponse reads the flag stored from it to choose
     * night or day editions and lots.
     */
    public static final String KEY_ISNIGHT = "key_isnight";

    /**
     * Allows four retries after the first attempt: the counter goes from 0 up to 4, and each step
     * calls downloadStoreJson again. The fifth firing finds 4, resets the counter to 0 and shows
     * the failure notification instead.
     */
    private Runnable retryDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if(retry_download_counter<4) {
                retry_download_counter++;
                downloadStoreJson(download_date_string);
            }else{
                retry_download_counter = 0;
                showNotification("Auto Download failed. Please check your download Download settings in the app");
            }
        }
    };


    public SchedulerDownloaderService() {
        super();
    }

    /**
     * Static entry point for callers, who pass in the Intent; the JOB_ID extra KEY_ISNIGHT in that
     * Intent picks the night run.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SchedulerDownloaderService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        Log.d("MC_", this.getClass().getName() + " onCreate");
        super.onCreate();
        this.serviceContext = this;
        this.lotsVector = null;
        this.retry_download_counter = 0;
        this.maxAppUsedSpace = 0L;
        this.sinChewURL = new URLHelp(this);
        // A Handler built here uses the looper of the thread running onCreate, so retries posted
        // to it run there rather than on the onHandleWork worker thread.
        this.serviceHandler = new Handler();
    }

    @Override
    protected void onHandleWork(Intent work) {
        Log.d("Service","SDownloader Service has been started");
        //Check if Auto download has been opted for
        if(work!=null){
            autoDownloadSettings = new AutoDownloadSettingsHelper(this);
            if(autoDownloadSettings.getAutoDownloadFlag()){
                Log.d("Service","SDownloader Service auto download enabled");
                storageHelper = ExternalStorageHelper.init(this);
                editionHelper = new EditionCategorySettingsHelper(this);
                editionDownloadFlagHelper = new LotDownloadFlagHelper(this);
                Date currentDate = new Date();
                // Locale.US keeps the digits and separators in the date string ASCII, e.g. 2 March
                // gives yyyy-MM-dd with zero padding, matching the folder-name pattern used when
                // deleting.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                download_date_string = simpleDateFormat.format(currentDate);
                // The request is asynchronous, so onHandleWork continues straight on after this
                // call; the lot selection happens later in onResponse.
                downloadStoreJson(download_date_string);
                isNightFlag = work.getBooleanExtra(KEY_ISNIGHT,false);
                // The download alarm is registered through AlarmHelper on every run that has auto
                // download enabled, whether or not this run's request succeeds.
                AlarmHelper.createDownloadAlarm(this);
            }
        }
    }

    /**
     * Sends the epaper list request for the given date with the user ID and device details when an
     * allowed network is present; the result arrives in onResponse or onFailure of this class.
     * Without an allowed network it schedules retryDownloadRunnable 15 seconds later.
     */
    public void downloadStoreJson(String download_date_string){

        if(isNetworkAvailable()){
            final LoginUser mLoginUser = new LoginUser(this);

            ApiServices apiServices = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
            Call<EpaperListResponse> call = apiServices.getEpaper(mLoginUser.getUserID(),
                    download_date_string, AppUtils.INSTANCE.getDeviceType(this.serviceContext),"Android",
                    AppUtils.INSTANCE.getSTORE_TYPE(),AppUtils.INSTANCE.getSTORE_VERSION(), AppUtils.INSTANCE.getDeviceName());
            //Asynchronous call
            call.enqueue(this);

        }else{
            serviceHandler.postDelayed(retryDownloadRunnable,15000);
        }

    }

    /**
     * Posts one notification with ID 0, so each new message replaces the previous one; the text is
     * prefixed with the current HH:mm time, and tapping it opens SplashScreenActivity once through
     * a one-shot PendingIntent.
     */
    private void showNotification(String msg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pE = PendingIntent.getActivity(getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long time = System.currentTimeMillis();
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String currTime = fmt.format(date);
        Intent i = new Intent(this, SplashScreenActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, Utility.CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_starepaper_new)
                        .setContentTitle("Star ePaper")
                        .setContentText(currTime+": "+msg)
                        .setAutoCancel(true)
                        .setSound(alertSound)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // On Android O and later a notification needs a channel; the channel is created with high
        // importance before notify is called.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel
                    (Utility.CHANNEL_ID, Utility.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(0, mBuilder.build());
        }
    }




    /**
     * Instance shortcut that passes this service as the Context.
     */
    public boolean progressiveDeleteOldDirectory(File dir, long maxRequired){
        return SchedulerDownloaderService.progressiveDeleteOldDirectory(this, dir, maxRequired);
    }

    /**
     * Frees space by deleting whole date folders, oldest first, until the needed bytes fit. It
     * collects subfolders of dir named yyyy-MM-dd other than today's, and after each deletion it
     * removes that date's books from DownloadedBookDB and measures again. It returns true as soon
     * as the stored size plus maxRequired is within maxAppUsedSpace and maxRequired fits in free
     * space. It returns false when dir cannot be listed or is empty, or when every eligible folder
     * is gone and the data still does not fit.
     */
    public static boolean progressiveDeleteOldDirectory(Context context, File dir, long maxRequired){
        ArrayList<String> dates = new ArrayList<String>();
        File[] files = dir.listFiles();
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayString = sdf.format(today);
        if ((files != null) && (files.length > 0)) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    String folder_name = file.getName();
                    // Only folders shaped like a date qualify, and today's folder is never deleted
                    // here, so files of the current run are kept.
                    if(folder_name.matches("\\d{4}\\-\\d{2}\\-\\d{2}") && !folder_name.equals(todayString)) {
                        dates.add(folder_name);
                    }
                }
            }
            Collections.sort(dates); // oldest dates first

            DownloadedBookDB downloadDB = DownloadedBookDB.getInstance(context);
            Log.d("Delete","Delete to make space");
            // Example: folders 2024-01-01 and 2024-01-02 with today excluded; the first is
            // deleted, the size is measured again, and only if the data still does not fit is the
            // second deleted.
            for (int i = 0; i <dates.size() ; i++) {
                String folder_name = dates.get(i);
                String directory_to_del = dir.getAbsolutePath()+"/"+folder_name;
                File folder = new File(directory_to_del);
                ExternalStorageHelper.deleteRecursive(folder);
                downloadDB.deleteBookWhereReleaseDate(folder_name);
                long currentTotalSize = getFolderSize(dir);
                long freeSpace = ExternalStorageHelper.getStorageFreeSpace(ExternalStorageHelper.init(context).getStoragePath());
                // Both limits are checked: the app's own quota in bytes and the device's actual
                // free space.
                if(currentTotalSize + maxRequired <= maxAppUsedSpace
                        && maxRequired <= freeSpace) {
                    if (downloadDB != null) {
                        downloadDB.close();
                    }
                    return true;
                }
            }
            if (downloadDB != null) {
                downloadDB.close();
            }
        }
        return false;
    }


    /**
     * Deletes every date-named folder whose date is more than 172,800,000 ms (2 × 24 × 3600 ×
     * 1000, i.e. 48 hours) before now, together with its DownloadedBookDB rows. Folders whose
     * names do not parse as yyyy-MM-dd are left in place, and only the stack trace is printed.
     */
    private void deleteOldDirectory(File dir){
        File[] files = dir.listFiles();
        if ((files != null) && (files.length > 0)) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    String folder_name = file.getName();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date folder_date = null;
                    try {
                        folder_date = simpleDateFormat.parse(folder_name);
                        Date current_date = new Date();
                        long diff = current_date.getTime() - folder_date.getTime();
                        // older than two days
                        if(diff > 172800000){
                            ExternalStorageHelper.deleteRecursive(file);
                            DownloadedBookDB.getInstance(this).deleteBookWhereReleaseDate(folder_name);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Recursively sums file lengths in bytes under dir; a directory that cannot be listed counts
     * as 0, and a plain file returns its own length.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            if(dir.listFiles()==null)
                return 0;
            for (File file : dir.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size += dir.length();
        }
        return size;
    }


    /**
     * Adds up the declared sizes of the queued lots; a size that is not a whole number is skipped
     * and adds nothing. The sum is compared with byte counts from the file system in onResponse.
     */
    private long totalLotSize(){
        long totalLotSize = 0L;
        for(int iii = 0; iii < lotsVector.size(); iii++){
            Lots entry = lotsVector.get(iii);
            try{
                totalLotSize += Long.parseLong(entry.getTotalFileSize());
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }
        return totalLotSize;
    }

    /**
     * Takes lots off the front of lotsVector until one needs downloading. Lots already in
     * DownloadingDB or DownloadedBookDB are dropped. The first lot needing a download starts its
     * XML fetch and the loop breaks, so at most one lot starts per call. The XML callback calls
     * this method again, which moves the queue on. Example: queue A, B, C with A already
     * downloaded gives A dropped, B started, and C left for the next call.
     */
    private void downloadLotFile()
    {
        DownloadingDB downloadingDB = DownloadingDB.getInstance(this);
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(this);

        while(this.lotsVector != null && this.lotsVector.size() > 0)
        {
            Lots lot = this.lotsVector.get(0);
            // The lot is removed before it is checked, so each lot is looked at once per run
            // whatever the outcome.
            this.lotsVector.remove(0);

            // Check downloading database
            if (downloadingDB.getBook(lot.getID()) != null) {
                DownloadAuditLog.log("Already DOWNLOADING book:" + lot.getID());
                continue;
            }

            Cursor cursor = downloadedBookDB.getBook(lot.getID());
            if(cursor.getCount() == 0)
            {
                // Here to download it!
                DownloadAuditLog.log("START downloading book:" + lot.getID());
                getDownloadXmlListAndExecute(lot);
                break;
            }
            else
            {
                DownloadAuditLog.log("Already DOWNLOADED book:" + lot.getID());
            }

        }

        downloadedBookDB.close();
        downloadingDB.close();

    }


    /**
     * Fetches the XML file list for one lot on XmlDownloader's thread pool. The callback gets a
     * map whose "file" entry lists the files and whose "folder" entry holds the target folder as
     * its first element.
     */
    private void getDownloadXmlListAndExecute(final Lots book){
        Log.d("Lot","SDownloader getDownloadXxmlListAndExecute");
        XmlDownloader xmlDL = new XmlDownloader();

        xmlDL.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {

            @Override
            public void onFinshDownload(HashMap<String,ArrayList<String>> arrayList) {

                final LoginUser mLoginUser = new LoginUser(serviceContext);

                DownloadingDB downloadingDB = DownloadingDB.getInstance(serviceContext);
                DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(serviceContext);


                // Cursor over the distinct books now downloading; its count decides whether this
                // lot is started now or queued.
                Cursor cursorDownlaoding = downloadingDB.getAllBookNoRepeat();
                // Five downloads running already: queue the files instead
                if(cursorDownlaoding != null && downloadingDB.getAllBookNoRepeat().getCount() == 5) {
                    DownloadingQueryDB downloadQueryDB = new DownloadingQueryDB(serviceContext);
                    if (arrayList == null) {
                        Log.d("LOG_NULL", "arrayList is null on SchedulerDownloaderService");
                        return;
                    } else if (arrayList.get("file") == null) {
                        Log.d("LOG_NULL", "arrayList get file is null on downloadFileService");
                        return;
                    } else {
                        // Each file becomes its own row in the query table, with the same book ID,
                        // folder, base download URL and release date.
                        for (int ii = 0; ii < arrayList.get("file").size(); ii++) {
                            //store the book into querry
                            URLHelp sinChewURL = new URLHelp(serviceContext);
                            downloadQueryDB.storeBookInQuerry(
                                    book.getID(),
                                    arrayList.get("folder").get(0),
                                    sinChewURL.getBaseDownloadURL(),
                                    arrayList.get("file").get(ii),
                                    book.getReleaseDate(),
                                    true);
                        }
                        downloadQueryDB.close();
                    }
                }
                else {
                    // A list without files returns here as well, as in the branch above.
                    if (arrayList.get("file") == null) {
                        return;
                    }
                    // The book is recorded as downloading before the service starts, so a later
                    // downloadLotFile pass skips it.
                    downloadingDB.storeBookOnClick(book, 0, true);
                    Intent intentService = new Intent(serviceContext, com.cyvalor.starepaper.downloadModule.DownloadFileService.class);
                    URLHelp sinChewURL = new URLHelp(SchedulerDownloaderService.this);
                    sinChewURL.getBaseDownloadURL();
                    // The base download URL is a format template; the book ID is inserted into it
                    // to build the download URL extra.
                    intentService.putExtra("dlURL", String.format(sinChewURL.getBaseDownloadURL(), book.getID()));
                    intentService.putExtra(DownloadFileService.DOWNLOAD_BOOK_ID, book.getID());
                    intentService.putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, book.getTotalFileSize());
                    intentService.putStringArrayListExtra("mUrls", arrayList.get("file"));
                    intentService.putExtra("folder", arrayList.get("folder").get(0));
                    intentService.putExtra("releaseDate", book.getReleaseDate());
                    intentService.putExtra("bundle", book.getLotsBundle());

                    // Tells any registered progress receiver that a download is about to start.
                    serviceContext.sendBroadcast(new Intent("com.cyvalor.starepaper.donwloadProgressReceiver"));

                    //Do Android Oreo Update
                    try {
                        if(!AppUtils.INSTANCE.getOldDownloadWay()) {
                            Log.d("MC_","Using oldway download : Called SchedulerDownloader");
                            // From Android O on, a background service must be started as a
                            // foreground service, so startForegroundService is used there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                serviceContext.startForegroundService(intentService);
                            } else {
                                serviceContext.startService(intentService);
                            }
                        } else {
                            serviceContext.startService(intentService);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.d("MC_","Using oldway download : Called SchedulerDownloader"+ e.getLocalizedMessage());
                    }
                }


                //Store on Download Table must be called.
                downloadedBookDB.updateBook(book, true, mLoginUser.getUserID());


                downloadingDB.close();
                downloadedBookDB.close();


                if (arrayList != null && arrayList.size() > 0) {
                    for (int i = 0; i < arrayList.size(); i++) {
                    }
                }
                // Goes on to the next queued lot, which makes the lots download one after another.
                downloadLotFile();
            }
        });
        // The store base URL and the string resource form a template; the lot ID and "false" are
        // put into it to build the XML list request URL.
        xmlDL.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR, String.format(sinChewURL.getBaseURLStore()+
                        getString(R.string.url_requestdownloadXML),
                book.getID(), "false"));

    }

    /**
     * Handles the epaper list response. Only HTTP 200 is processed; any other code ends the run
     * without a retry or notification.
     */
    @Override
    public void onResponse(Call<EpaperListResponse> call, Response<EpaperListResponse> response) {
        //Dismiss loader
        if(response.code()==200) {
            try {
                AppUtils.INSTANCE.dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Lot","SDownloader insider the 200 response");
            AppUtils.INSTANCE.setAuthHeader(response.headers());
            EpaperListResponse epaperList = response.body();
            ArrayList<MainCatolog> mainCatolog= new ArrayList<MainCatolog>();
            editionObject = new ArrayList<EditionObject>();
            sections = new ArrayList<SectionCatogory>();
            ArrayList<LotCategory> lotCategories = new ArrayList<LotCategory>();
            lots = new ArrayList<Lots>();
            // Builds the hierarchy bottom-up. Books become Lots, each lot category gets the full
            // lots list, and each section category gets the lot categories. Each edition category
            // gets the sections, and each mobile category gets the editions.
            for (int i = 0; i < epaperList.getBooks().size(); i++) {
                Lots newLot = new Lots(epaperList.getBooks().get(i));
                lots.add(newLot);
            }

            for (int i = 0; i < epaperList.getLotCategory().size(); i++) {
                LotCategory lotCategory = new LotCategory(epaperList.getLotCategory().get(i),lots);
                lotCategories.add(lotCategory);
            }

            for (int i = 0; i < epaperList.getSectionCategory().size(); i++) {
                SectionCatogory sectionCategory = new SectionCatogory(epaperList.getSectionCategory().get(i),lotCategories);
                sections.add(sectionCategory);
            }

            for (int i = 0; i < epaperList.getEditionCategory().size(); i++) {
                EditionObject editionCategoryObj = new EditionObject(epaperList.getEditionCategory().get(i),sections);
                editionObject.add(editionCategoryObj);
            }

            // Edition settings are stored from the freshly built editions before the download
            // choice below reads per-edition flags.
            EditionCategorySettingsHelper.parseAndSave(editionObject,this);

            for (int i = 0; i < epaperList.getMobileCat().size(); i++) {
                MainCatolog mainCat = new MainCatolog(epaperList.getMobileCat().get(i),editionObject);
                mainCatolog.add(mainCat);
            }


            // The 10 is only the starting capacity; the Vector grows as lots are added.
            lotsVector = new Vector<Lots>(10);
            DownloadingDB downloadingDB = DownloadingDB.getInstance(this);
            DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(this);
            Cursor cursor;
            for(int ii = 0; ii < editionObject.size(); ii++){
                EditionObject ec = editionObject.get(ii);
                // An edition counts only when its night flag equals isNightFlag: a night edition
                // is dropped on a day run and a day edition on a night run.
                if(ec.getNight() && !isNightFlag) ec = null;
                else if(!ec.getNight() && isNightFlag) ec = null;
                if(ec != null) {
                    // The edition ID is parsed as an int to look up its download flag, so a
                    // non-numeric ID throws NumberFormatException here.
                    boolean dl_pref = editionDownloadFlagHelper.getDownloadFlag(Integer.parseInt(ec.getEditionID()));
                    DownloadAuditLog.log("*** Found Edition:"+ec.getEditionTitle()+"Subscriber:"+ec.getEditionSubKey());
                    if (ec.getEditionSubKey() && dl_pref) { // Subscribed edition enabled for download

                        for (int iii = 0; iii < lots.size(); iii++) {
                            Lots entry = lots.get(iii);
                            if (entry.getEdditionID().equals(ec.getEditionID())) {
                                // Check downloaded database
                                cursor = downloadedBookDB.getBook(entry.getID());
                                if(cursor.getCount() == 0){
                                    // Check downloading database
                                    if (downloadingDB.getBook(entry.getID()) == null) {
                                        // Only lots matching the day or night run
                                        LotCategory lotCategory = entry.getLotsCategory();
                                        // Together with the next test, this keeps a lot only when
                                        // its category's night flag equals isNightFlag. For a
                                        // night category on a day run the first test fails, and
                                        // for a day category on a night run the second fails.
                                        if (!lotCategory.isNight() || isNightFlag) {
                                            if (lotCategory.isNight() || !isNightFlag) {
                                                lotsVector.add(entry);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            downloadingDB.close();

            long totalLotSize = totalLotSize();
            String storagePath = storageHelper.getStoragePath();
            long currentTotalSize = 0L;
            File f = new File(storagePath);
            // When the storage folder does not exist yet, the stored size stays 0.
            if (f.exists() && f.isDirectory())
                currentTotalSize = getFolderSize(f);
            Log.d("Delete"," Scheduler Delete");
            maxAppUsedSpace = autoDownloadSettings.getMaxUsedSpace(); // unit: MB
            // Converts the setting from MB to bytes, e.g. 500 gives 500 × 1024 × 1024 =
            // 524,288,000.
            maxAppUsedSpace = maxAppUsedSpace * 1024l * 1024l;
            long freeSpace = 0L;
            try{
                freeSpace = ExternalStorageHelper.getStorageFreeSpace(storagePath);
                // Downloads start right away only when the queued lots fit both the app quota and
                // the free storage. Otherwise old folders are deleted, or a notification is shown.
                if(currentTotalSize + totalLotSize <= maxAppUsedSpace
                        && totalLotSize <= freeSpace) {
                    downloadLotFile();
                }
                else{
                    boolean hasSpace = true;
                    if(AutoDeleteUtils.getAutoDelete()){
                        // Asks for room for the whole queued size, so deletion goes on until all
                        // the queued lots fit, not just the first.
                        boolean delSuccess = progressiveDeleteOldDirectory(f, totalLotSize);
                        if(!delSuccess)
                        {
                            hasSpace = false;
                            // The figure is the required total in whole MB by integer division,
                            // e.g. 300 MB of lots plus 250 MB already stored shows 550 MB.
                            showNotification("Automatic download failed. Please free up your device to increase the available " +
                                    "space." + ((totalLotSize + getFolderSize(f)) / 1024l /1024l)+ " MB");
                        }
                    }else{
                        hasSpace = false;
                        showNotification("Automatic download failed. Please go to the save settings to increase the available space."
                                + ((totalLotSize + getFolderSize(f)) / 1024l / 1024l) + " MB");
                    }
                    if(hasSpace)
                    {
                        downloadLotFile();
                    }
                }
            }catch(Exception e){
                // Any exception during the space check, deletion or download start ends up here. A
                // message is shown only on Android M and later, and on older versions the run ends
                // silently.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    showNotification("Automatic download failed. Unable to get permission to read and write folders.");
                }
            }

        }

    }

    /**
     * A failed list request shows a notification and then retries after 10 seconds through the
     * same counter as the no-network path.
     */
    @Override
    public void onFailure(Call<EpaperListResponse> call, Throwable t) {
        DownloadAuditLog.log("onFinishDownloadFail() called.");
        //Show failure notification
        showNotification("Item download failed");
        serviceHandler.postDelayed(retryDownloadRunnable,10000);
    }


    /**
     * Decides whether the current connection allows downloading, from the "downWifi" and "mobdata"
     * preferences (both default to true). Under SECOND_VERSION each choice is exclusive: with only
     * Wi-Fi selected and only mobile data up, the result is false. Otherwise any one selected
     * choice plus any connection gives true, so the same case returns true.
     */
    private  boolean isNetworkAvailable(){
        boolean isNetworkLevelSupport = false;
        boolean wifiAvailable = AppUtils.INSTANCE.isWifiAvailable(this);
        boolean mobileAvailable = AppUtils.INSTANCE.isMobileDataAvailable(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isWifiDownloadOn = autoDownloadSettings.getWifiDownloadFlag();
        boolean isDataDownloadOn = autoDownloadSettings.getDataDownloadFlag();
        boolean isWifiDownlaodSelected = pref.getBoolean("downWifi", true);
        boolean isDataDownlaodSelected = pref.getBoolean("mobdata", true);
        if (App.SECOND_VERSION) {

            if( isWifiDownlaodSelected && isDataDownlaodSelected) {
                isNetworkLevelSupport = (wifiAvailable || mobileAvailable) ? true : false;
            } else if (isWifiDownlaodSelected) {
                isNetworkLevelSupport = wifiAvailable ? true : false;
            } else if (isDataDownlaodSelected) {
                isNetworkLevelSupport = mobileAvailable ? true : false;
            }else {
                isNetworkLevelSupport = false;
            }


        } else {
            isNetworkLevelSupport = (isWifiDownlaodSelected || isDataDownlaodSelected)
                    && (wifiAvailable || mobileAvailable);
        }
        return isNetworkLevelSupport;
    }

}
