/*
 * Runs the app's main screen: a content frame whose fragment is swapped through the navigation
 * drawer's item-click listener, plus three top icons for Home, Profile and Search. onCreate builds
 * the views, starts push registration, requests storage permission, shows the deferred ad dialog,
 * can redirect to the store or login screen and may warn about network speed or free storage.
 * onStart rebuilds the drawer and, once per creation, simulates a tap on row 1 (Home).
 * Programmatic navigation (icons, back, activity results) goes through changeFragment, which fires
 * that same drawer listener. popUpBackStack is shared between changeBackToNav, setZero and
 * onBackPressed, and decides whether Back pops the fragment back stack.
 */
package com.cyvalor.starepaper.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.fragment.DashboardFragment;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.profile.device.DeviceCheckResponse;
import com.cyvalor.starepaper.store.SearchActivity;
import com.cyvalor.starepaper.store.StoreMainFragmentContainer;
import com.cyvalor.starepaper.ui.fragment.membership.LoginFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperContactUsFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperDownloadSettingFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperNotificationFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperReadingFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperSettingsFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperStorageInfoFragment;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.DialogUtils;
import com.cyvalor.starepaper.utils.GcmHelper;
import com.cyvalor.starepaper.utils.LoginAccessController;
import com.cyvalor.starepaper.utils.SDCardChecking;
import com.cyvalor.starepaper.view.adapters.DrawerAdapter;
import com.cyvalor.starepaper.view.adapters.DrawerFragmentAdapter;
import com.cyvalor.starepaper.view.customviews.PurchaseWebView;
import com.cyvalor.starepaper.view.dialog.AdDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends BaseActivity implements
		EpaperSettingsFragment.OnFragmentInteractionListener,
		EpaperReadingFragment.OnFragmentInteractionListener,
		EpaperNotificationFragment.OnFragmentInteractionListener,
		EpaperDownloadSettingFragment.OnFragmentInteractionListener,
		EpaperStorageInfoFragment.OnFragmentInteractionListener,
		EpaperContactUsFragment.OnFragmentInteractionListener,
		DashboardFragment.OnFragmentInteractionListener
{

	/**
	 * Request code for the storage permission request; onRequestPermissionsResult matches on it to
	 * chain the phone-state request, and onActivityResult skips the same value, 123, when
	 * forwarding results.
	 */
	private static final int PERMISSION_REQUEST_CODE = 123;
	/**
	 * Holds 0 or 1. changeBackToNav sets it to 1 and setZero resets it to 0; while it is 1,
	 * onBackPressed never pops the back stack, even when entries exist.
	 */
	int popUpBackStack=0;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private GoogleCloudMessaging gcm = null;
	private String regid = null;
	private Context context = null;
	/**
	 * Every fragment replacement in this class targets FREAGMENT_CONTENT_ID, and every
	 * programmatic navigation reads the drawer list through DRAWER_LIST.
	 */
	private final int DRAWER_LIST = R.id.main_activity_drawer_list;
	private final int FREAGMENT_CONTENT_ID = R.id.content_frame;


	public static final int PERMISSION_TELEPHONE_CODE = 124;
	public static final String SHARE_PREFRENCES_NAME = "user";
	/**
	 * Request code for SearchActivity; an OK result switches to Home and is then passed on to the
	 * store fragment after a delay in onActivityResult.
	 */
	public static final int STORE_SPINNER_ACTION_SEARCH_CODE = 1400;
	public Thread downloadProgressUpdateThread;
	private GcmHelper gcmHelper;
	/**
	 * While true, the next initDrawer simulates a tap on drawer row 1.
	 */
	private boolean firstRun = true;
	private DrawerAdapter drawerAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	public static final String DOWNLOAD_PROGRESS_RECEIVER = "com.cyvalor.starepaper.donwloadProgressReceiver";
	public static final String UPDATE_PROGRESS_RECEIVER = "com.cyvalor.starepaper.updateProgress";
	public static final String UPDATE_PROGRESS_BOOK_ID = "com.cyvalor.starepaper.updateBookID";
	public static final String UPDATE_CURRENT_PROGRESS = "com.cyvalor.starepaper.progress";

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Registered in onStart for DOWNLOAD_PROGRESS_RECEIVER broadcasts and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A recoverable error shows the library's fix
	 * dialog with request code 9000, and any other error finishes the activity. Both failure paths
	 * return false, so onCreate skips push registration.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Puts this activity into a static field of DialogUtilities before any dialog helper runs.
		DialogUtilities.mainActivity = this;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Empties the shared static book-status collection on every creation of this activity.
		DownloaderUtilities.bookStatus.clear();

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		firstRun = true;

		ImageView navImge = (ImageView) findViewById(R.id.navImge);

		SharedPreferences userPreferences = getSharedPreferences(SHARE_PREFRENCES_NAME, MODE_PRIVATE);
		// Needs the layout set above, because it looks up navImge; the drawer fields used by its
		// click handler are assigned later, in initDrawer.
		initDrawerIconController();
		initBackground();
		// Application context kept for GCM and InstanceID calls, including those on the background
		// thread in registerInBackground.
		context = getApplicationContext();

		DialogUtilities.checkBatterySaverMode(this);

		// Search logs a navigation event, then opens SearchActivity for a result under code 1400.
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("item_list", "Top Menu");
				bundle.putString("item_name", "Search");
				mFirebaseAnalytics.logEvent("navigation", bundle);

				Intent i = new Intent(MainActivity.this, SearchActivity.class);
				startActivityForResult(i, STORE_SPINNER_ACTION_SEARCH_CODE);
			}
		});

		findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("item_list", "Top Menu");
				bundle.putString("item_name", "Profile");
				mFirebaseAnalytics.logEvent("navigation", bundle);

				// Highlights the profile icon, then navigates through drawer row 4.
				setProfile();
				changeFragment(4);
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("item_list", "Top Menu");
				bundle.putString("item_name", "Home");
				mFirebaseAnalytics.logEvent("navigation", bundle);

				// Resets the top icons, then navigates through drawer row 1, the same row as the
				// first-run tap.
				setEpaper();
				changeFragment(1);
			}
		});


		// Check device for Play Services APK
		if (checkPlayServices()) {
			// gcm stays null when Play Services are missing; an empty stored registration id
			// starts token registration in the background.
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = GCMRegistrar.getRegistrationId(context);
			if (regid.isEmpty()) {
				registerInBackground();
			}
		}

		//Requesting runtime permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Runtime permission requests exist only from Android M on; if the user grants it,
			// onRequestPermissionsResult goes on to request phone state.
			if (!checkPermission()) {
				requestPermission();
			}
		}

		ExternalStorageHelper.checkSecondaryStorage(this);
		SDCardChecking.checkStorage(this, true, true);

		// The ad's targeting key depends on the layout type: 0 selects the phone key, any other
		// value the tablet key. The popup is deferred before show() is called.
		AdDialog addDialog = new AdDialog(this, getResources().getString(R.string.aduid_dashboard));
		if (getDeviceLayoutType(this) == 0) {
			addDialog.setCustomTargeting("dashboard_phone", "android");

		} else {
			addDialog.setCustomTargeting("dash_board_tablet", "android");
		}

		addDialog.setDeferPopup(true);
		addDialog.show();


		// Home is highlighted before the redirect check, so it stays highlighted even when a
		// redirect replaces the content with the store or login screen.
		setHome();
		String dashboardRed = getIntent().getStringExtra("dashboardRedirection");
		if (dashboardRed != null) {
			Fragment fragment = null;
			// "103" opens the store container and "101" the login screen; any other value leaves
			// fragment null, and the normal first-run Home tap then applies.
			switch (dashboardRed) {
				case "103":
					fragment = new StoreMainFragmentContainer();
					break;
				case "101":
					fragment = new LoginFragment();
					break;
				default:
					break;
			}

			if (fragment != null) {
				getSupportFragmentManager().beginTransaction()
						.replace(FREAGMENT_CONTENT_ID, fragment).commitAllowingStateLoss();
				// The redirected screen stays: onStart's first click on Home is skipped.
				firstRun = false;
			}

		}
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		// Stays 0 below Android M or when the active network reports no capabilities; 0 is under
		// 1000 Kbps, so in those cases the unstable-connection dialog is always shown when the
		// checks below are on.
		int downSpeed = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
			if (capabilities != null) {
				//bandwidth in Kbps
				downSpeed = capabilities.getLinkDownstreamBandwidthKbps();
				int upSpeed = capabilities.getLinkUpstreamBandwidthKbps();
			}
		}
		// Both the network and the storage warnings run only while App.checkStorageSizes is true.
		if (App.checkStorageSizes) {
			//Check network status
			Log.d("LOG_NULL", downSpeed + " ");
			if (downSpeed < 1000) {

				DialogUtilities.showSingleButtonDialog(this, "Unstable connection", "We've detected that your network connection is not stable. Rectify this issue to ensure app performs well");
			}

			// Sums the free bytes of the app's internal files directory and of external storage,
			// then rounds and divides by 1024 twice to get whole MiB. For example, 500 MiB
			// internal plus 300 MiB external gives 838,860,800 bytes, which becomes 800, under
			// 1000, so the low-storage dialog shows.
			double total = 0;
			File storageInt = new File(getApplicationContext().getFilesDir().getAbsoluteFile().toString());
			total += storageInt.getFreeSpace();
			File storageExt = Environment.getExternalStorageDirectory();
			long externalFree = storageExt.getFreeSpace();
			total += externalFree;
			Log.d("LOG_NULL", "Total = " + EpaperStorageInfoFragment.bytesToHuman(Math.round(total))
					+ "-External = " + EpaperStorageInfoFragment.bytesToHuman(Math.round(externalFree)) +
					"\nTotal on byte= " + Math.round(total) + "\nTotal after calc = " + ((Math.round(total) / 1024) / 1024));

			//Check total free storage
			if (((Math.round(total) / 1024) / 1024) < 1000) {
				Log.d("LOG_NULL", "Less than 1 GB available");
				DialogUtilities.showSingleButtonDialog(this, "Low storage", "We've detected that your phone running on low storage. Rectify this issue to ensure app performs well");
			}
		}
	}

	/**
	 * Puts all three top icons into their unselected state; callers follow it with
	 * changeFragment(1).
	 */
	public void setEpaper() {
		ImageView img = (ImageView) findViewById(R.id.home);
		int drawable = R.drawable.ic_home;
		img.setImageDrawable(getResources().getDrawable(drawable));
		ImageView img2 = (ImageView) findViewById(R.id.profile);
		img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
		ImageView img3 = (ImageView) findViewById(R.id.search);
		img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));

	}

	/**
	 * Selects the profile icon and clears the other two.
	 */
	public void setProfile() {
		ImageView img = (ImageView) findViewById(R.id.profile);
		int drawable = R.drawable.ic_profile_selected;
		img.setImageDrawable(getResources().getDrawable(drawable));
		ImageView img1 = (ImageView) findViewById(R.id.home);
		img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
		ImageView img2 = (ImageView) findViewById(R.id.search);
		img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
	}

	/**
	 * Clears all three icons and also resets popUpBackStack to 0, so Back pops the fragment back
	 * stack again.
	 */
	public void setZero() {
		ImageView img = (ImageView) findViewById(R.id.profile);
		int drawable = R.drawable.ic_profile;
		img.setImageDrawable(getResources().getDrawable(drawable));
		ImageView img1 = (ImageView) findViewById(R.id.home);
		img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
		ImageView img2 = (ImageView) findViewById(R.id.search);
		img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
		popUpBackStack = 0;
	}

	/**
	 * Selects the Home icon and clears profile and search; onCreate calls it, and so does an OK
	 * search result.
	 */
	public void setHome() {
		ImageView img = (ImageView) findViewById(R.id.profile);
		int drawable = R.drawable.ic_profile;
		img.setImageDrawable(getResources().getDrawable(drawable));
		ImageView img1 = (ImageView) findViewById(R.id.home);
		int drawable1 = R.drawable.ic_home_selected;
		img1.setImageDrawable(getResources().getDrawable(drawable1));
		ImageView img2 = (ImageView) findViewById(R.id.search);
		img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
	}

	/**
	 * Selects the search icon and clears the other two.
	 */
	public void setSearch() {
		ImageView img = (ImageView) findViewById(R.id.profile);
		int drawable = R.drawable.ic_profile;
		img.setImageDrawable(getResources().getDrawable(drawable));
		ImageView img1 = (ImageView) findViewById(R.id.home);
		img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
		ImageView img2 = (ImageView) findViewById(R.id.search);
		int drawable1 = R.drawable.ic_search_selected;
		img2.setImageDrawable(getResources().getDrawable(drawable1));
	}

	/**
	 * The branches are tried in order. A non-empty back stack with popUpBackStack at 0 pops one
	 * entry and shows the nav icon. Otherwise, if the store container is showing, a confirm dialog
	 * opens, and Yes clears BaseActivity.adShown and finishes. Anything else returns to Home
	 * through row 1. For example, with the store shown and the flag at 1, Back asks to close even
	 * if back-stack entries exist.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() != 0 && popUpBackStack==0) {
			getSupportFragmentManager().popBackStack();
			ImageView navImge = (ImageView) findViewById(R.id.navImge);
			navImge.setVisibility(View.VISIBLE);
		} else if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StoreMainFragmentContainer) {
			DialogUtilities.showTwoButtonDialog(MainActivity.this, getString(R.string.dialog_close_app_title), getString(R.string.dialog_close_app_message), new DialogUtilities.TwoButtonCallback() {
				@Override
				public void onYesClicked() {
					BaseActivity.adShown = false;
					MainActivity.this.finish();
				}

				@Override
				public void onNoClicked() {

				}
			});
		}
		else {
			setEpaper();

			changeFragment(1);
		}
	}

	/**
	 * Sets the flag that stops back-stack popping and turns navImge into a menu icon that opens
	 * the drawer; only setZero clears the flag.
	 */
	public void changeBackToNav() {
		popUpBackStack=1;
		ImageView navImge = (ImageView) findViewById(R.id.navImge);
			navImge.setVisibility(View.VISIBLE);
		navImge.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_black));
		navImge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerList);
			}
		});
	}

	private void initBackground() {
	}

	/**
	 * Handles the intent delivered here, not getIntent(); removing the extra keeps the same flag
	 * from opening the notification screen again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("openHistoryInMainActivity", false)) {
			startPushNotificationIfNeed();
			intent.removeExtra("openHistoryInMainActivity");
		}
	}

	/**
	 * Checks the intent the activity was started with; removing the extra after use keeps later
	 * resumes from reopening the notification screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().getBooleanExtra("openHistoryInMainActivity", false)) {
			startPushNotificationIfNeed();
			getIntent().removeExtra("openHistoryInMainActivity");
		}
	}


	private void ifHuaweiAlert() {
		final SharedPreferences prefs = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
		final String key = "skipProtectedAppsMessage";
		boolean skipMessage = prefs.getBoolean(key, false);
		if (!skipMessage) {
			final SharedPreferences.Editor editor = prefs.edit();
			Intent intent = new Intent();
			intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
			if (isCallable(intent)) {
				final CheckBox dontShowAgain = new CheckBox(mContext);
				dontShowAgain.setText("Do not show again");
				dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						editor.putBoolean(key, isChecked);
						editor.apply();
					}
				});

				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
						.setView(dontShowAgain)
						.setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								huaweiProtectedApps();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			} else {
				editor.putBoolean(key, true);
				editor.apply();
			}
		}
	}

	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, so
	 * startActivity on it would find a target.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void huaweiProtectedApps() {
		try {
			String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
			if (Build.VERSION.SDK_INT >= 17) {
				cmd += " --user " + getUserSerial();
			}
			Runtime.getRuntime().exec(cmd);
		} catch (IOException ignored) {
		}
	}

	private String getUserSerial() {
		Object userManager = getSystemService(USER_SERVICE);
		if (null == userManager) return "";

		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
			Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
			Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
			if (userSerial != null) {
				return String.valueOf(userSerial);
			} else {
				return "";
			}
		} catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
		}
		return "";
	}

	/**
	 * The drawer is rebuilt on every start, and each rebuild installs a new click listener with
	 * its own DrawerFragmentAdapter.
	 */
	protected void onStart() {
		super.onStart();
		registerReceiver(downloadProgressReceiver, new IntentFilter(DOWNLOAD_PROGRESS_RECEIVER));
		initDrawer();
	}

	private void startPushNotificationIfNeed() {
		startActivity(new Intent(this, PushNotificationActivity.class));
	}

	protected void onPause() {
		super.onPause();

	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadProgressReceiver);
	}

	/**
	 * mDrawerLayout and mDrawerList are read only when the icon is clicked, after initDrawer has
	 * assigned them.
	 */
	private void initDrawerIconController() {

        ImageView imageView = (ImageView) findViewById(R.id.navImge);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
    }

    public void initDrawer() {
        // Copies the icon resource ids by index, with -1 for any entry that is not a resource; the
        // TypedArray is recycled once copied.
        TypedArray ar = getResources().obtainTypedArray(R.array.drawer_icon);
        int array[] = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            int id = ar.getResourceId(i, -1);
            array[i] = id;
        }
        ar.recycle();
        // The adapter pairs titles and icons by index, so both arrays must stay in the same order.
        String[] drwableArray = getResources().getStringArray(R.array.drawer_title);

        mDrawerList = (ListView) findViewById(DRAWER_LIST);
        drawerAdapter = new DrawerAdapter(getBaseContext(), R.layout.main_activity_drawer_layout, drwableArray, array);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerList.setAdapter(drawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getItem returns null for rows that have no fragment; replaceFagment handles those
            // rows itself.
            DrawerFragmentAdapter drawerFragmentAdapter = new DrawerFragmentAdapter(getSupportFragmentManager());
            private int lastPosition = 0;

            @Override
            public void onItemClick(AdapterView<?> av, View v, int arg2, long id) {
                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                }
                if (arg2 == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Home");
                    mFirebaseAnalytics.logEvent("navigation", bundle);

                } else if (arg2 == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Newsstand");
                    mFirebaseAnalytics.logEvent("navigation", bundle);

                } else if (arg2 == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Settings");
                    mFirebaseAnalytics.logEvent("navigation", bundle);

                } else if (arg2 == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Profile");
                    mFirebaseAnalytics.logEvent("navigation", bundle);

                } else if (arg2 == 5) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Contact Us");
                    mFirebaseAnalytics.logEvent("navigation", bundle);

                }

                replaceFagment(arg2);

                LoginUser loginUser = new LoginUser(MainActivity.this);
                checkCurrentDeviceLogin(arg2, loginUser);
            }

            // A response whose maintenance field is the string "true" shows a dialog whose button
            // calls finishAffinity, closing this task's activities. On failure, replaceFagment
            // runs again for the same row.
            private void checkCurrentDeviceLogin(final int position, LoginUser loginUser) {

                LoginAccessController.check(MainActivity.this, loginUser, new LoginAccessController.DeviceCheckCallBack() {
                    @Override
                    public void onDeviceSuccess(DeviceCheckResponse deviceCheckResponse) {
                        if(deviceCheckResponse!=null && deviceCheckResponse.getMaintenance()!=null &&
                                deviceCheckResponse.getMaintenance().equals("true")){

                            DialogUtilities.showSingleButtonDialog( MainActivity.this,"",
                                    getString(R.string.dialog_maintainance_app_message),new DialogUtilities.SingleButtonCallback() {
                                @Override
                                public void onYesClicked() {
                                    MainActivity.this.finishAffinity();
                                }
                            });

                        }                    }

                    @Override
                    public void onDeviceFail() {
                        replaceFagment(position);
                    }
                });
            }

            public void changeFragmentDirect(int position) {
                Fragment fragment = this.drawerFragmentAdapter.getItem(position);
                if (fragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    fragmentTransaction.replace(FREAGMENT_CONTENT_ID, fragment).commitAllowingStateLoss();

                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }


            // Row 0 logs nothing to Flurry. Other rows log the title at position-1, because title
            // indexes are one behind the list rows: row 3 logs title 2. A row without a fragment
            // either opens the newsstand redirect (row 2), opens the feedback dialog (row 6), or
            // is only marked checked, leaving the content unchanged.
            private void replaceFagment(int position) {

                if(position != 0) {
                    TypedArray ar = getResources().obtainTypedArray(R.array.drawer_title);
                    FlurryAgent.logEvent(ar.getText(position-1).toString());
                    ar.recycle();
                }
                Fragment fragment = this.drawerFragmentAdapter.getItem(position);
                if (fragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(FREAGMENT_CONTENT_ID, fragment).commitAllowingStateLoss();
                    mDrawerLayout.closeDrawer(mDrawerList);
                    lastPosition = position;


                } else {
                    if (position == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_list", "Star Newsstand Redirection");
                        mFirebaseAnalytics.logEvent("popup_show", bundle);
                        AppUtils.INSTANCE.newStandDialogAndRedirect(MainActivity.this);
                        mDrawerLayout.closeDrawer(mDrawerList);
                        lastPosition = position;
                    } else if (position == 6) {
                        DialogUtils.showFeedbackDialog(MainActivity.this);
                        mDrawerLayout.closeDrawer(mDrawerList);
                    } else
                        mDrawerList.setItemChecked(position, true);
                }
                lastPosition = position;
            }
        });
        // firstRun is set to true again in onCreate, so the automatic click on row 1 (Home)
        // happens once per creation, not on every onStart, and not after a redirect.
        if (firstRun) {
            firstRun = false;
            // Simulated tap on row 1, so the first screen loads through the same listener path,
            // including analytics and the device check.
            mDrawerList.performItemClick(mDrawerList.getChildAt(1), 1, drawerAdapter.getItemId(1));
        }
    }

	/**
	 * Not cancelable, so the user must press a button; both buttons share one listener, and only
	 * the positive button navigates, to the login tab.
	 */
	public void LoginRequestDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dashboard_need_login_text));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (whichButton == AlertDialog.BUTTON_POSITIVE) {
					changeFragment(DrawerFragmentAdapter.LOGIN_TAB);
				}
			}
		};
		builder.setNegativeButton(R.string.dialog_cancel, listener);
		builder.setPositiveButton(R.string.dialog_ok, listener);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Routes navigation through the drawer listener. drawerAdapter is assigned in initDrawer, so
	 * this needs onStart to have run at least once.
	 */
	public void changeFragment(int i) {
		mDrawerList = (ListView) findViewById(DRAWER_LIST);
		mDrawerList.performItemClick(mDrawerList.getChildAt(i), i, drawerAdapter.getItemId(i));
	}

    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {

        return super.onOptionsItemSelected(item);
    }



    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

	/**
	 * A login fragment receives every result that is not cancelled. After that, only RESULT_OK
	 * continues: 1400 returns to Home and forwards later, while 1000, the purchase code and 1500
	 * go to the current fragment. Request 8001 then opens the login tab. For example, 1000 with OK
	 * while the store is showing is forwarded to the store fragment once.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(FREAGMENT_CONTENT_ID);

		// A cancelled request 3001 only shows the toast and nothing is forwarded.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == 3001)
				Toast.makeText(this, "This tab require location to proceed", Toast.LENGTH_SHORT).show();
		} else {

			boolean isLoginFragment = fragment instanceof LoginFragment;
			if (isLoginFragment) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (requestCode == STORE_SPINNER_ACTION_SEARCH_CODE) {
				setHome();
				changeFragment(1);
				// Waits 500 ms on the main thread so the store fragment is attached before the
				// search result is passed to it.
				new Handler(getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						Fragment frag = getSupportFragmentManager().findFragmentById(FREAGMENT_CONTENT_ID);

						if (frag instanceof StoreMainFragmentContainer) {
							frag.onActivityResult(requestCode, resultCode, data);
						}
					}
				}, 500);

			} else if (requestCode != 123 && requestCode != 129742) {
				if (requestCode == 1000 || requestCode == PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_CODE || requestCode == 1500
						|| requestCode == STORE_SPINNER_ACTION_SEARCH_CODE) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			} else if (isLoginFragment) {
				// these results went only to the login screen, above: forwarding them again signed in twice
			}
			if (requestCode == 8001) {
				changeFragment(DrawerFragmentAdapter.LOGIN_TAB);
			}
		}
	}

	/**
	 * True only when external-storage write permission is already granted.
	 */
	private boolean checkPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				PERMISSION_REQUEST_CODE);
	}



    /**
     * A granted storage permission chains a READ_PHONE_STATE request under code 109, which falls
     * to the default case. An empty grantResults array, as when the request is interrupted, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		Log.d("DK Checking","Dk Checking: "+requestCode);
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            109);
                }
                break;
            case PERMISSION_TELEPHONE_CODE:
                if(grantResults.length > 0) {
                    int status = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * Shows a back arrow that behaves like the system Back button, through onBackPressed.
	 */
	public void setBack(final Fragment fragSource) {
		int drawable = R.drawable.video_section_back;
		ImageView navImge = (ImageView) findViewById(R.id.navImge);
		navImge.setImageDrawable(getResources().getDrawable(drawable));
		navImge.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * Restores the menu icon, but its click still calls onBackPressed, whereas changeBackToNav's
	 * menu icon opens the drawer.
	 */
	public void setNav() {
		int drawable = R.drawable.ic_menu_black;
		ImageView navImge = (ImageView) findViewById(R.id.navImge);
		navImge.setImageDrawable(getResources().getDrawable(drawable));
		navImge.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * Builds GcmHelper with the phone type when the layout type is 0 and the tablet type
	 * otherwise; a failure is printed and pending Crashlytics reports are sent.
	 */
	private void registerInBackground() {
        try {

            if(BaseActivity.getDeviceLayoutType(this) == 0){
                gcmHelper = new GcmHelper(this, GcmHelper.GCM_DEVICE_TYPE_PHONE);
            }else{
                gcmHelper = new GcmHelper(this, GcmHelper.GCM_DEVICE_TYPE_TABLET);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().sendUnsentReports();
        }

		// Fetches the InstanceID token off the main thread and hands a non-null token to
		// gcmHelper; an IOException is printed and there is no retry.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... objects) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					InstanceID instanceID = InstanceID.getInstance(context);
					regid = instanceID.getToken(SENDER_ID,
							GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					if(regid != null)
                        gcmHelper.registerDeviceAndUser(regid);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {

			}
		}.execute(null, null, null);
	}
}
