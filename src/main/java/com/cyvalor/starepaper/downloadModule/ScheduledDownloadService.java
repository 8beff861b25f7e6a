/*
 * Runs as a foreground service that, when started with auto-download on, asks the ePaper API for
 * today's publication list and downloads the lots the user has chosen. onStartCommand sets up the
 * helpers and sends the request. onResponse then rebuilds the edition tree, filters lots into
 * lotsVector by night mode, subscription, per-edition flag and download state, and checks the
 * storage limits, deleting old dated folders when auto-delete allows it. downloadLotFile takes
 * lots from lotsVector one at a time, and each fetched file list either starts DownloadFileService
 * or queues the files before the loop resumes. A missing network and failed requests are retried
 * through serviceHandler.
 */
package com.cyvalor.starepaper.downloadModule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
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
import com.cyvalor.starepaper.utils.DialogUtilities;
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
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the Retrofit callback for its own request, so onResponse and onFailure handle the
 * call made in downloadStoreJson.
 */
public class ScheduledDownloadService extends Service  implements Callback<EpaperListResponse>  {

	private static final String TAG = "ScheduledDService";
	private Context serviceContext;
	/**
	 * Intent extra read in onStartCommand; true selects night editions and night lot categories,
	 * false selects the others.
	 */
	public static final String KEY_ISNIGHT =  "key_isnight";
	private boolean isNightFlag = false;
	/**
	 * Counts the retries done by retryDownloadRunnable; it is reset to 0 after a 200 reply or when
	 * the fifth run gives up.
	 */
	private int retry_download_counter = 0;
	private Handler serviceHandler = null;
	/**
	 * Today's date as yyyy-MM-dd, fixed in onStartCommand and reused by every retry of the same
	 * request.
	 */
	private String download_date_string = null;
	/**
	 * Byte limit for the app's storage folder. It is static so the static
	 * progressiveDeleteOldDirectory can compare against it, and it stays 0 until onResponse sets
	 * it from the settings.
	 */
	private static long maxAppUsedSpace;
	private URLHelp sinChewURL;
	private LotDownloadFlagHelper editionDownloadFlagHelper;
	/**
	 * Pending lots for this run; downloadLotFile removes them from the front one at a time.
	 */
	private Vector<Lots> lotsVector;
	private EditionCategorySettingsHelper editionHelper;
	private ArrayList<EditionObject> editionObject;
	private AutoDownloadSettingsHelper autoDownloadSettings;
	private ExternalStorageHelper storageHelper;
	private ArrayList<SectionCatogory> sections;
	private ArrayList<Lots> lots;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MC_", getClass().getName() + " onCreate");
		serviceContext = this;
		lotsVector = null;
		retry_download_counter = 0;
		// Reset here because the static value outlives any earlier instance of the service.
		maxAppUsedSpace = 0;
		sinChewURL = new URLHelp(this);
		// Bound to the thread that runs onCreate; retries are posted through it.
		serviceHandler = new Handler();

		// From API 26 on the notification uses its own channel; otherwise a bare Notification is
		// passed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startMyOwnForeground();
		} else {
			startForeground(1, new Notification());
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startMyOwnForeground(){
		Log.d("MC_", getClass().getName() + " startMyOwnForeground");
		String NOTIFICATION_CHANNEL_ID = "example.permanence.epaper";
		String channelName = "Background Service";
		// A channel with IMPORTANCE_NONE does not show its notifications, so the foreground notice
		// stays hidden.
		NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		Notification notification = notificationBuilder.setOngoing(true)
				.setContentTitle("We are auto-downloading your publications now.")
				.setPriority(NotificationManager.IMPORTANCE_MIN)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setOnlyAlertOnce(true)
				.build();
		// Uses id 2, unlike the id 1 used on older releases; either one keeps the service in the
		// foreground.
		startForeground(2, notification);
	}

	/**
	 * Decides which networks may be used from two preferences, both of which default to true. In
	 * the second version, with downWifi and mobdata both on, either Wi-Fi or mobile data is
	 * accepted; only downWifi needs Wi-Fi, only mobdata needs mobile data, and both off give
	 * false. Otherwise, either preference being on accepts either network.
	 */
	private boolean isNetworkAvailable() {
		boolean device_status = AppUtils.INSTANCE.isWifiAvailable(this);
		boolean device_status3g = AppUtils.INSTANCE.isMobileDataAvailable(this);
		boolean network_flag = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean wifi_download_only_mode = prefs.getBoolean("downWifi", true);
		boolean mobileDataFlag = prefs.getBoolean("mobdata", true);
		if (App.SECOND_VERSION) {
			if (wifi_download_only_mode && mobileDataFlag) {
				network_flag = device_status || device_status3g;
			} else if (wifi_download_only_mode) {
				network_flag = device_status;
			} else if (mobileDataFlag) {
				network_flag = device_status3g;
			}
		} else {
			if (wifi_download_only_mode || mobileDataFlag) {
				network_flag = device_status || device_status3g;
			}
		}
		return network_flag;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is ignored, so a restart starts no
		// download and sets no new alarm.
		if (intent == null)
			return Service.START_STICKY;
		autoDownloadSettings = new AutoDownloadSettingsHelper(this);
		boolean autoDownloadFlag = autoDownloadSettings.getAutoDownloadFlag();
		// With auto-download off, the service stays started but does nothing.
		if (!autoDownloadFlag)
			return Service.START_STICKY;
		// These helpers must be set before the reply arrives, because onResponse uses
		// storageHelper and editionDownloadFlagHelper.
		storageHelper = ExternalStorageHelper.init(this);
		editionHelper = new EditionCategorySettingsHelper(this);
		editionDownloadFlagHelper = new LotDownloadFlagHelper(this);
		Date date = new Date();
		// Locale.US keeps ASCII digits in the date sent to the API.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		download_date_string = sdf.format(date);
		downloadStoreJson(download_date_string);
		isNightFlag = intent.getBooleanExtra(KEY_ISNIGHT,false);
		// Schedules the next run through AlarmHelper each time a real start gets past the checks
		// above.
		AlarmHelper.createDownloadAlarm(this);
		return Service.START_STICKY;
	}

	/**
	 * Sends the request asynchronously with this service as the callback. Without a usable network
	 * it posts retryDownloadRunnable to run in 15 seconds instead.
	 */
	public void downloadStoreJson(String currentDateString) {
		Log.i("NETWORK_INFO", String.valueOf(isNetworkAvailable()));
		if(isNetworkAvailable()) {
			LoginUser user = new LoginUser(this);
			final Call<EpaperListResponse> call = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).getEpaper(user.getUserID(), currentDateString, AppUtils.INSTANCE.getDeviceType(serviceContext), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(), AppUtils.INSTANCE.getDeviceName());
			call.enqueue(this);
		}else{
			serviceHandler.postDelayed(retryDownloadRunnable, 15000);
		}
	}

	/**
	 * Retries the request while retry_download_counter is below 4, raising the counter each time.
	 * The run after the fourth retry resets the counter and posts a failure notice instead, naming
	 * battery saver when it is on.
	 */
	private Runnable retryDownloadRunnable = new Runnable() {
		public void run() {
			if (retry_download_counter < 4) {
				retry_download_counter++;
				downloadStoreJson(download_date_string);
			}else{
				retry_download_counter = 0;
				PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
				// isPowerSaveMode exists only from API 21, so older releases always get the
				// settings message.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
					showNotification("Auto Download failed. Please turn off battery saver mode");
				}else{
					showNotification("Auto Download failed. Please check your Download settings in the app");
				}
			}

		}

	};

	/**
	 * Posts with id 0, so each new message replaces the previous one. The text is prefixed with
	 * the time, e.g. "14:05: Item download failed", and tapping it opens SplashScreenActivity
	 * once.
	 */
	private void showNotification(String message){
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String currentMinuteString = sdf.format(new Date());
		Intent notifyIntent = new Intent(this, SplashScreenActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, Utility.CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_starepaper_new)
				.setContentTitle("Star ePaper")
				.setContentText(currentMinuteString+": "+ message)
				.setAutoCancel(true)
				.setSound(uri)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(Utility.CHANNEL_ID, Utility.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			if (mNotifyMgr != null) {
				mNotifyMgr.createNotificationChannel(mChannel);
			}
		}
		if (mNotifyMgr != null) {
			mNotifyMgr.notify(0, mBuilder.build());
		}
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Instance shortcut that passes this service as the Context.
	 */
	public boolean progressiveDeleteOldDirectory(File storageDirectory, long downloadSize){

		return progressiveDeleteOldDirectory(this,storageDirectory,downloadSize);

	}

	/**
	 * Frees room by deleting dated folders under storageDirectory, oldest first, together with
	 * their DownloadedBookDB rows. Returns true once the folder plus downloadSize fits within
	 * maxAppUsedSpace and downloadSize fits the free space. Returns false when the folder cannot
	 * be listed, has no dated folders, or still leaves too little room after every deletion.
	 */
	public static boolean progressiveDeleteOldDirectory(Context context,File storageDirectory, long downloadSize){
		ArrayList<String> list = new ArrayList<String>();
		File directory = storageDirectory;
		File[] fList = directory.listFiles();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String dateFolder = sdf.format(date);
		if (fList != null) {
			if (fList.length > 0) {
				for (int i = 0; i < fList.length; i++) {
					File file = fList[i];
					if (file.isDirectory()) {
						String name = file.getName();
						// Only folders named like yyyy-MM-dd count, and today's folder is never
						// deleted.
						if (Pattern.matches("\\d{4}\\-\\d{2}\\-\\d{2}", name)) {
							if (!name.equals(dateFolder))
								list.add(file.getName());
						}
					}
				}

				// Zero-padded dates sort as strings in time order, so the oldest folder comes
				// first.
				Collections.sort(list);
				DownloadedBookDB dBDB = DownloadedBookDB.getInstance(context);
				Log.d("Delete", "Delete to make space");
				for (int i = 0; i < list.size(); i++) {
					String folderName = list.get(i); //This folder should be older than last folder
					String folderPath = directory.getAbsolutePath() + "/" + folderName;
					ExternalStorageHelper.deleteRecursive(new File(folderPath));
					dBDB.deleteBookWhereReleaseDate(folderName);
					// Size and free space are measured again after each deletion, and deletion
					// stops as soon as both limits are met.
					long folderSize = getFolderSize(directory);
					ExternalStorageHelper sh = ExternalStorageHelper.init(context);
					String storageLocation = sh.getStoragePath();
					long deviceFreeSpace = ExternalStorageHelper.getStorageFreeSpace(storageLocation);
					if ((folderSize + downloadSize) <= maxAppUsedSpace && downloadSize <= deviceFreeSpace) {
						if (dBDB != null) {
							dBDB.close();
						}
						return true;
					}
				}
				if (dBDB != null) {
					dBDB.close();
				}
			}
		}
		return false;
	}

	/**
	 * Deletes each dated subfolder whose date lies more than 48 hours in the past, along with its
	 * DownloadedBookDB rows.
	 */
	private void deleteOldDirectory(File directory){
		File[] fList = directory.listFiles();
		if (fList != null) {
			if (fList.length > 0) {
				for (int i = 0; i < fList.length; i++) {
					File file = fList[i];
					if(file.isDirectory()){
						String name = file.getName();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date strDate = null;
						try {
							strDate = sdf.parse(name);
							// 172800000 ms is 2 × 24 × 3600 × 1000, i.e. 48 hours counted from
							// midnight of the folder's date in the default time zone.
							if (new Date().getTime() - strDate.getTime() > 172800000) {
								ExternalStorageHelper.deleteRecursive(file);
								DownloadedBookDB dBDB = DownloadedBookDB.getInstance(this);
								dBDB.deleteBookWhereReleaseDate(name);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the total length in bytes of all files under f, walking subfolders recursively. A
	 * folder that cannot be listed counts as 0, and a plain file gives its own length.
	 */
	public static long getFolderSize(File f) {
		long size = 0;
		if (f.isDirectory()) {
			if(f.listFiles()==null) return 0;
			for (File file : Objects.requireNonNull(f.listFiles())) {
				size += getFolderSize(file);
			}
		} else if(f!=null) {
			size = f.length();
		}
		return size;
	}

	/**
	 * Sums getTotalFileSize over lotsVector, so it must run after onResponse fills the queue; a
	 * size that is not a number is printed and counted as 0.
	 */
	private long totalLotSize() {
		int i = 0;
		long totalDownloadSize = 0;
		while (i < lotsVector.size()){
			Lots item = lotsVector.get(i);
			try {
				totalDownloadSize+=Long.parseLong(item.getTotalFileSize());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			i++;
		}
		return totalDownloadSize;
	}

	/**
	 * Closes the cursor after reading its count, so callers can test a query result without
	 * keeping it open; the cursor must not be null.
	 */
	private static int countAndClose(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Takes lots from the front of lotsVector until one is started. Skipped lots are removed for
	 * good, and both databases are closed before returning.
	 */
	private void downloadLotFile() {
		DownloadingDB downloadingDB = DownloadingDB.getInstance(this);
		DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(this);

		while (lotsVector != null && lotsVector.size() > 0) {

			//call download here
			Lots book = lotsVector.get(0);
			lotsVector.remove(0);
			// Lots already in the downloading table or the downloaded table are skipped, and the
			// loop moves on to the next.
			if (AppUtils.INSTANCE.closeIfFound(downloadingDB.getBook(book.getID()))) {
				DownloadAuditLog.log("Already DOWNLOADING book:" + book.getID());
			} else if (countAndClose(downloadedDB.getBook(book.getID())) == 0) {
				DownloadAuditLog.log("START downloading book:" + book.getID());
				getDownloadXmlListAndExecute(book);
				// Stops after starting one lot; its callback calls downloadLotFile again for the
				// rest, so lots are handled one at a time.
				break;
			}else{
				DownloadAuditLog.log("Already DOWNLOADED book:" + book.getID());
			}
		}
		downloadedDB.close();
		downloadingDB.close();
	}

	/**
	 * Fetches the file list for one lot. In the callback it either queues the lot's files or
	 * starts DownloadFileService, then resumes downloadLotFile.
	 */
	private void getDownloadXmlListAndExecute(final Lots book) {
		XmlDownloader xmlDownloader = new XmlDownloader();
		xmlDownloader.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {

			@Override
			public void onFinshDownload(HashMap<String, ArrayList<String>> downloadList) {
				// A lot cancelled while its file list was fetched, or whose list has no files (as when
				// the fetch fails), is dropped here, and the chain stops because downloadLotFile is
				// not called again.
				if (DownloaderUtilities.cancelContains(book.getID(), serviceContext) || downloadList.get("file") == null) {
					return;
				}
				LoginUser login = new LoginUser(serviceContext);
				DownloadingDB downloading = DownloadingDB.getInstance(serviceContext);
				DownloadedBookDB downloadDB = DownloadedBookDB.getInstance(serviceContext);
				Cursor cursor = downloading.getAllBookNoRepeat();
				// The downloading table counts as full when it holds exactly five distinct books.
				boolean isQueueFull = cursor != null && cursor.getCount() == 5;
				if (cursor != null) {
					cursor.close();
				}
				// When the table is full, each file URL is saved in DownloadingQueryDB with the
				// lot's folder and release date instead of starting a download.
				if (isQueueFull) {
					DownloadingQueryDB downloadingBook = new DownloadingQueryDB(serviceContext);
					for (int url = 0; url < downloadList.get("file").size(); url++) {
						URLHelp downloadURL = new URLHelp(serviceContext);
						downloadingBook.storeBookInQuerry(book.getID(), downloadList.get("folder").get(0),
								downloadURL.getBaseDownloadURL(), downloadList.get("file").get(url),
								book.getReleaseDate(), true);
					}
					downloadingBook.close();
				} else {
					// Checked again before the lot is recorded. A cancel here closes both
					// databases and ends the chain without updating the lot.
					if (DownloaderUtilities.cancelContains(book.getID(), serviceContext)) {
						downloading.close();
						downloadDB.close();
						return;
					}
					// Records the lot as downloading before DownloadFileService starts.
					downloading.storeBookOnClick(book, 0, true);
					Intent downloadBook = new Intent(serviceContext, DownloadFileService.class);
					URLHelp downloadURL = new URLHelp(ScheduledDownloadService.this);
					downloadURL.getBaseDownloadURL();
					// The base download URL is a format string that takes the lot ID.
					downloadBook.putExtra("dlURL", String.format(downloadURL.getBaseDownloadURL(), book.getID()));
					downloadBook.putExtra(DownloadFileService.DOWNLOAD_BOOK_ID, book.getID());
					downloadBook.putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, book.getTotalFileSize());
					downloadBook.putStringArrayListExtra("mUrls", downloadList.get("file"));
					downloadBook.putExtra("folder", downloadList.get("folder").get(0));
					downloadBook.putExtra("releaseDate", book.getReleaseDate());
					downloadBook.putExtra("bundle", book.getLotsBundle());
					Intent animIntent = new Intent("com.cyvalor.starepaper.donwloadProgressReceiver");
					serviceContext.sendBroadcast(animIntent);
					try {
						// On API 26 and up, startForegroundService is used unless
						// getOldDownloadWay asks for a plain startService. A failure to start is
						// printed and not retried.
						if (AppUtils.INSTANCE.getOldDownloadWay()) {
							serviceContext.startService(downloadBook);
						} else {
							if (Build.VERSION.SDK_INT >= 26) {
								serviceContext.startForegroundService(downloadBook);
							} else {
								serviceContext.startService(downloadBook);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs for both queued and started lots, updating the lot's row in
				// DownloadedBookDB with the user ID.
				downloadDB.updateBook(book, true, login.getUserID());
				downloading.close();
				downloadDB.close();
				if (downloadList != null) {
					if (downloadList.size() > 0) {
						for (int entry = 0; entry < downloadList.size(); entry++) {
						}
					}
				}
				// Continues with the next pending lot.
				downloadLotFile();
			}
		});
		// Fetches the lot's file list on the XmlDownloader thread pool. The URL is the store base
		// URL plus the url_requestdownloadXML format, filled with the lot ID and "false".
		xmlDownloader.executeOnExecutor(
				XmlDownloader.THREAD_POOL_EXECUTOR,
				new String[] { String.format(sinChewURL.getBaseURLStore()
						+ getString(R.string.url_requestdownloadXML), book
						.getID(), "false") });
	}

	/**
	 * On a 200 reply, turns the API data into the edition tree, selects the lots to fetch, checks
	 * storage and starts the download chain.
	 */
	@Override
	public void onResponse(Call<EpaperListResponse> call, Response<EpaperListResponse> response) {
		if (response.code() == 200) {
			retry_download_counter = 0;
			try {
				AppUtils.INSTANCE.dismissProgressDialog();
			}catch (Exception e){
				e.printStackTrace();
			}
			AppUtils.INSTANCE.setAuthHeader(response.headers());
			EpaperListResponse epaperResponse = response.body();
			ArrayList<MainCatolog> mainCatogory = new ArrayList<>();
			editionObject = new ArrayList<>();
			sections = new ArrayList<>();
			ArrayList<LotCategory> lotsCategory = new ArrayList<LotCategory>();
			lots = new ArrayList<>();
			// Builds the catalogue from the bottom up: lots first, then lot categories from lots,
			// sections from categories and editions from sections.
			for (int lotItem = 0; lotItem < epaperResponse.getBooks().size(); lotItem++) {
				Lots object = new Lots(epaperResponse.getBooks().get(lotItem));
				lots.add(object);
			}
			for (int lotCategoryItem = 0; lotCategoryItem < epaperResponse.getLotCategory().size(); lotCategoryItem++) {
				LotCategory object = new LotCategory(epaperResponse.getLotCategory().get(lotCategoryItem), lots);
				lotsCategory.add(object);
			}
			for (int secCategoryItem = 0; secCategoryItem < epaperResponse.getSectionCategory().size(); secCategoryItem++) {
				SectionCatogory object = new SectionCatogory(epaperResponse.getSectionCategory().get(secCategoryItem), lotsCategory);
				sections.add(object);
			}
			for (int editionCategoryItem = 0; editionCategoryItem < epaperResponse.getEditionCategory().size(); editionCategoryItem++) {
				EditionObject object = new EditionObject(epaperResponse.getEditionCategory().get(editionCategoryItem), sections);
				editionObject.add(object);
			}
			EditionCategorySettingsHelper.parseAndSave(editionObject, this);
			for (int mobItem = 0; mobItem < epaperResponse.getMobileCat().size(); mobItem++) {
				MainCatolog object = new MainCatolog(epaperResponse.getMobileCat().get(mobItem), editionObject);
				mainCatogory.add(object);
			}
			// A fresh queue is made for each reply, so lots left over from an earlier reply are
			// dropped.
			lotsVector = new Vector<>(10);
			DownloadingDB downloadingDB = DownloadingDB.getInstance(this);
			DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(this);

			for (int editionItem = 0;
				 editionItem < editionObject.size(); editionItem++) {
				EditionObject edition = editionObject.get(editionItem);
				// An edition is kept only when its night flag equals isNightFlag.
				if (edition.getNight() && !isNightFlag)
					edition = null;
				else if (!edition.getNight() && isNightFlag)
					edition = null;
				if (edition != null) {
					boolean isDownload = editionDownloadFlagHelper.getDownloadFlag(Integer.parseInt(edition.getEditionID()));
					DownloadAuditLog.log("*** Found Edition:" + edition.getEditionTitle() + "Subscriber:" + edition.getEditionSubKey() );
					// Only subscribed editions with their download flag on are used. A lot is
					// queued when it is neither downloaded nor downloading and its category's
					// night flag also matches isNightFlag.
					if (edition.getEditionSubKey() && isDownload) {
						for (int lot = 0; lot < lots.size(); lot++) {
							Lots item = lots.get(lot);
							if (item.getEdditionID().equals(edition.getEditionID())) {
								if (countAndClose(downloadedDB.getBook(item.getID())) == 0 && !AppUtils.INSTANCE.closeIfFound(downloadingDB.getBook(item.getID()))) {
									LotCategory category = item.getLotsCategory();
									if (category.isNight() && isNightFlag)
										lotsVector.add(item);
									else if (!category.isNight() && !isNightFlag) {
										lotsVector.add(item);
									}
								}
							}
						}
					}
				}
			}
			downloadingDB.close();
			downloadedDB.close();
			long appDownloadSize = totalLotSize();
			String storagePath = storageHelper.getStoragePath();
			File storagePathFile = new File(storagePath);

			long currentAppStorageDirectorySize = 0;
			if (storagePathFile.exists() && storagePathFile.isDirectory()) {
				currentAppStorageDirectorySize = getFolderSize(storagePathFile);
			}
			Log.d("Delete", " Scheduler Delete");
			// The setting is in megabytes; e.g. 500 gives 500 × 1024 × 1024 = 524288000 bytes.
			maxAppUsedSpace = (long)autoDownloadSettings.getMaxUsedSpace() * 1024L * 1024L;
			try {
				long deviceFreeSpace = ExternalStorageHelper.getStorageFreeSpace(storagePath);
				// Space runs short when the folder plus the new lots would pass the limit, or when
				// the new lots exceed the device's free space.
				if ((currentAppStorageDirectorySize + appDownloadSize) > maxAppUsedSpace || appDownloadSize > deviceFreeSpace) {

					if (!AutoDeleteUtils.getAutoDelete()) {
						{
							// The required size is the folder plus the lots in whole megabytes,
							// rounded down; e.g. 600 MB used plus 50 MB new gives 650.
							long requriedSize = (appDownloadSize + getFolderSize(storagePathFile))/1024/1024;
							String message = "Automatic download failed. Please go to the save settings to increase the available space." + requriedSize + " MB";
							showNotification(message);
						}
						return;
					}
					else {
						// With auto-delete on, old dated folders are removed oldest first; if that
						// cannot free enough room, nothing is downloaded.
						boolean canDelete = progressiveDeleteOldDirectory(storagePathFile, appDownloadSize);
						if (!canDelete) {
							{
								long requriedSize = (appDownloadSize + getFolderSize(storagePathFile))/1024/1024;
								String message = "Automatic download failed. Please free up your device to increase the available space." + requriedSize + " MB";
								showNotification(message);
							}

							return;
						}
					}
				}
				downloadLotFile();
			} catch (Exception e) {
				// Any exception from the space checks or from starting the chain is reported as a
				// storage permission problem, and only on API 23 and up.
				if (Build.VERSION.SDK_INT >= 23) {
					String message = "Automatic download failed. Storage permission denied";
					showNotification(message);
				}

			}
		}else{
			// A non-200 reply shows a dialog with the body, or with the headers when the body is
			// null; no retry is scheduled.
			DialogUtilities.showSingleButtonDialog(this, getString(R.string.string_error_api_dialog_header), response.body() != null ? response.body().toString() : response.headers().toString());
		}
	}

	@Override
	public void onFailure(Call<EpaperListResponse> call, Throwable t) {
		DownloadAuditLog.log("onFinishDownloadFail() called.");
		String message = "Item download failed";
		showNotification(message);
		serviceHandler.postDelayed(retryDownloadRunnable, 10000);
	}
}
