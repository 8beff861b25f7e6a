/*
 * Handles GCM callbacks: registration and unregistration are forwarded to ServerUtilities along
 * with the device type. When a message arrives and the app process is in the foreground, onMessage
 * stores the message's action in the CustomTabPush preferences. Otherwise it sets a push flag and
 * stores the action in PushNotificationPref. It then broadcasts the text through CommonUtilities
 * and posts a notification unless the autoDown toggle is false.
 */
package com.cyvalor.starepaper.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.CommonUtilities;
import com.cyvalor.starepaper.utils.GcmHelper;
import com.cyvalor.starepaper.utils.ServerUtilities;
import com.cyvalor.starepaper.utils.Utility;
import com.google.android.gcm.GCMBaseIntentService;

import androidx.core.app.NotificationCompat;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Intent extra and preference key under which the push action travels.
	 */
	static final String EXTRA_KEY = "action";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Any NullPointerException in this block is logged and swallowed, in which case the server
		// registration below does not run.
		try {
			new LoginUser(context);

			PackageInfo pInfo = null;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = pInfo.versionName;

			ServerUtilities.register(context, GcmHelper.deviceType,
					registrationId);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		 ServerUtilities.unregister(context,
					GcmHelper.deviceType,
					registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		// The displayed text is read from the price extra and the action from the action extra;
		// each is null when absent.
		String messageReceived = intent.getExtras().getString("price");
		String actionData = intent.getExtras().getString(EXTRA_KEY);

		// Store the action for the running app, or flag a pending push when the app is in the background
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = activityManager.getRunningAppProcesses();
        // Stays empty unless a foreground process carries this package's name, so a null process
        // list counts as background.
        String topActivity = "";
        if (processInfo != null)
            for (ActivityManager.RunningAppProcessInfo p : processInfo)
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && p.processName.equals(context.getPackageName()))
                    topActivity = context.getPackageName();
		if (topActivity.equalsIgnoreCase(context.getPackageName()))
		{
			SharedPreferences customPush = context.getSharedPreferences("CustomTabPush", Context.MODE_PRIVATE);
			// commit writes synchronously, so the action is stored before the notification is
			// posted.
			customPush.edit().putString("action",actionData).commit();
		}

		else {
			SharedPreferences preferences = context.getSharedPreferences(
					"PushNotificationPref", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("push", true).commit();
            preferences.edit().putString("action", actionData).commit();

		}

		CommonUtilities.displayMessage(context, messageReceived);
		// The autoDown toggle defaults to true, so a notification is posted unless false was
		// stored.
		if (context.getSharedPreferences("toggles", Context.MODE_PRIVATE).getBoolean("autoDown", true))
			generateNotification(context, messageReceived);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = "onDeletedMessages() total=" + total;
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void generateNotification(Context context, String message) {

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.noti_icon,
				message, when);

		// title for the notification in the status bar
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra(GCM_OPEN_HISTORY, true);

		// NEW_TASK is needed because the context may not be an activity; SINGLE_TOP with CLEAR_TOP
		// brings an existing MainActivity forward instead of stacking a new one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and no update flag, every notification shares one PendingIntent, so
		// extras from an earlier one are kept rather than replaced.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel(Utility.CHANNEL_ID, Utility.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
		Notification n = new NotificationCompat.Builder(context, Utility.CHANNEL_ID).setSmallIcon(R.drawable.noti_icon).setWhen(when)
				.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		n.flags|=Notification.FLAG_AUTO_CANCEL; // Clear the notification on select
		n.priority = Notification.PRIORITY_HIGH;
		n.defaults |= Notification.DEFAULT_SOUND; // Use default sound and vibrate
        n.defaults |= Notification.DEFAULT_VIBRATE;
        // Id 0 is reused, so each new notification replaces the previous one.
        notificationManager.notify(0, n);
        
        notificationIntent.putExtra("action", notificationIntent.getStringExtra("action"));
	}

	public static final String GCM_OPEN_HISTORY = "openHistoryInMainActivity";
}
