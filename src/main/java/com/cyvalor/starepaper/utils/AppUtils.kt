/*
 * Shared helpers for an Android app: they store the auth token from response headers and can end
 * the session, show and dismiss a loading dialog, and drive subscription popups that log analytics
 * clicks. Other helpers format times and dates, build an MD5-based time-stamped key, check
 * connectivity against the user's download preferences, and post a download notification. State
 * lives in the object's mutable fields, such as the loading dialog and the analytics instance.
 * Popup callbacks read those fields later, so the field must be set before its popup is shown.
 */
package com.cyvalor.starepaper.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.cyvalor.starepaper.R
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper
import com.cyvalor.starepaper.models.Result
import com.cyvalor.starepaper.ui.activity.BaseActivity
import com.cyvalor.starepaper.ui.activity.SplashScreenActivity
import com.cyvalor.starepaper.utils.DialogUtilities.CategorySelectedCallback
import com.cyvalor.starepaper.utils.DialogUtilities.TwoButtonCallback
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import okhttp3.Headers
import retrofit2.Response

object AppUtils {
    /**
     * Holds the last loading dialog that showProgressDialog created, so dismissProgressDialog can
     * close it later.
     */
    var mProgressDialog: Dialog? = null
    var dialogUtilities: DialogUtilities? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    var debug: Boolean? = false
    var STORE_TYPE = "huawei_pilot"
    var STORE_VERSION = "1.0.0"
    var downloadAllWays = true
    var iOSVersionWay = true
    /**
     * While true, downloadNotification returns before doing anything, and it starts out true.
     */
    var onlyiOSWay = true
    var oldDownloadWay = true

    fun setAuthHeader(headers: Headers) {
        // The token is stored only when the header is present and not empty. A missing or empty
        // header leaves the stored "authbearer" value as it was.
        if (headers["token"] != null && headers["token"]!!.length > 0) {
            AppPreference.getInstance(App.instance).putString(
                "authbearer",
                headers["token"]!!
            )
        }
    }

    /**
     * Pads hour and minute to two digits only when the minute is above zero, and picks AM/PM from
     * the raw hour without changing it. So (9, 5) gives "09:05 AM", but (9, 0) gives "9:00 AM".
     */
    fun getTimeDisplayString(hourOfDay: Int, minuteOfDay: Int): String {
        var timeSet = ""
        if (minuteOfDay == 0) {
            timeSet += "$hourOfDay:00"
        } else if (minuteOfDay > 0) {
            timeSet =
                (if (hourOfDay < 10) "0$hourOfDay" else "" + hourOfDay) + ":" + (if (minuteOfDay < 10) "0$minuteOfDay" else "" + minuteOfDay)
        }
        timeSet += if (hourOfDay < 12) " AM" else " PM"
        return timeSet
    }

    /**
     * Turns yyyy-MM-dd text into dd-MM-yyyy. If the text cannot be parsed, it is returned
     * unchanged instead of throwing.
     */
    fun convertDateForDisplay(dateToConvert: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
        val Display = SimpleDateFormat("dd-MM-yyyy")
        var returnDate: String
        try {
            val dateFormate = inputFormat.parse(dateToConvert)
            returnDate = Display.format(dateFormate)
        } catch (e: ParseException) {
            e.printStackTrace()
            returnDate = dateToConvert
        }
        return returnDate
    }

    /**
     * Stores the token like the one-argument overload, then checks the "shouldLogout" header and
     * may end the session on the given activity.
     */
    fun setAuthHeader(headers: Headers, activity: Activity) {
        if (headers["token"] != null && headers["token"]!!.length > 0) {
            AppPreference.getInstance(App.instance).putString(
                "authbearer",
                headers["token"]!!
            )
        }

        var shouldLogout = false
        try {
            // A missing header makes the !! throw, and the empty catch turns that into false. Only
            // "1", in any case, triggers a logout.
            shouldLogout = headers["shouldLogout"]!!.equals("1", ignoreCase = true)
        } catch (e: Exception) {
        }

        if (shouldLogout) {
            val user = BaseActivity.currentUser
            // The user name is read into the message before Logout runs, so the dialog can still
            // greet the user by name.
            val message = user.userName + ", Session has expired, Please Re login "
            BaseActivity.currentUser.Logout()
            DialogUtilities.showSingleButtonDialog(
                activity,
                "Session Expired",
                message,
                object : DialogUtilities.SingleButtonCallback {
                    override fun onYesClicked() {}
                })
        }
    }

    /**
     * Reads the isTablet boolean resource from the app's resources, giving "Tablet" or "Mobile".
     * getDeviceType returns the same result.
     */
    val deviceType: String
        get() = if (App.instance.resources.getBoolean(R.bool.isTablet)) "Tablet" else "Mobile"

    fun getDeviceType(context: Context): String {
        return if (App.instance.resources.getBoolean(R.bool.isTablet)) "Tablet" else "Mobile"
    }

    /**
     * Shows the loading dialog unless running in test mode.
     */
    fun showProgressDialog(context: Context) {
        // A new DialogUtilities is made even in test mode, but no dialog is shown or stored then.
        dialogUtilities = DialogUtilities()
        if (App.isTest) return
        mProgressDialog = dialogUtilities?.showLoading(context)
    }

    fun dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {


                // Any exception from dismissing, such as the dialog's window already being gone,
                // is swallowed. The field is not cleared, so later calls target the same dialog.
                mProgressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    fun subscribeDialogAndRedirect(activity: Context) {

        // The analytics instance is stored in the shared field before the popup shows, because
        // both callbacks read it when clicked.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        DialogUtilities.showSubPopup(activity,
            object : TwoButtonCallback {
                override fun onYesClicked() {
                    val bundle = Bundle()
                    bundle.putString("item_list", "Star Newsstand Subscription Alert")
                    bundle.putString("item_name", "Subscribe")
                    mFirebaseAnalytics!!.logEvent("popup_click", bundle)
                    // Choosing to subscribe logs the click and then opens the second, redirection
                    // popup.
                    newStandDialogAndRedirect(activity)
                }

                override fun onNoClicked() {
                    val bundle = Bundle()
                    bundle.putString("item_list", "Star Newsstand Subscription Alert")
                    bundle.putString("item_name", "Cancel")
                    mFirebaseAnalytics!!.logEvent("popup_click", bundle)
                }
            })
    }

    fun newStandDialogAndRedirect(activity: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        DialogUtilities.showNewsstandPopup(activity,
            object : TwoButtonCallback {
                override fun onYesClicked() {
                    val bundle = Bundle()
                    bundle.putString("item_list", "Star Newsstand Redirection")
                    bundle.putString("item_name", "Agree")
                    mFirebaseAnalytics!!.logEvent("popup_click", bundle)
                    val activeUser = BaseActivity.currentUser
                    // Opens the current user's subscription link with ACTION_VIEW, so whatever app
                    // handles that URI takes over.
                    val uri = Uri.parse(activeUser.subscription)
                    val sendIntent = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(sendIntent)
                }

                override fun onNoClicked() {
                    val bundle = Bundle()
                    bundle.putString("item_list", "Star Newsstand Redirection")
                    bundle.putString("item_name", "Cancel")
                    mFirebaseAnalytics!!.logEvent("popup_click", bundle)
                }
            })
    }

    fun selectCategory(
        activity: Context,
        list: ArrayList<Result>,
        selectedCallback: CategorySelectedCallback
    ) {
        // With an empty list, no dialog appears and the given callback is never called. Otherwise
        // the selection is passed straight through to it.
        if (!list.isEmpty()) DialogUtilities.showSelectCategory(activity, list,
            object : CategorySelectedCallback {
                override fun onCategorySelected(categoryId: String?, categoryName: String?) {
                    selectedCallback.onCategorySelected(categoryId, categoryName)
                }
            })
    }

    fun unixTimeStamp(): Long {
        // Whole seconds since the epoch, with the milliseconds dropped by integer division.
        return System.currentTimeMillis() / 1000L
    }

    val vCKey:String
        get(){
            // Appends the current seconds timestamp to a fixed prefix before hashing. The
            // resulting key changes once per second.
            val key = "VC_KEY_SECRET_PLACEHOLDER" + unixTimeStamp()
            return getHash(key);
        }


    //region MD5
    fun getHash(str: String): String {
        var hashBytes: ByteArray? = null
        try {
            val digest: MessageDigest = MessageDigest.getInstance("MD5")
            digest.reset()
            hashBytes = digest.digest(str.toByteArray(charset("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return convertToHex(hashBytes!!)
    }

    private fun convertToHex(data: ByteArray): String {
        val buf = StringBuffer()
        for (i in data.indices) {
            // Masking with 0x0F after the shift removes the sign extension from negative bytes.
            // Byte 0xAB (-85 as an Int) gives 0xA here, which is written as 'a'.
            var halfByte = data[i].toInt().ushr(4) and 0x0F
            var twoHalve = 0
            do {
                if (halfByte in 0..9) {
                    buf.append(('0'.code + halfByte).toChar())
                } else {
                    buf.append(('a'.code + (halfByte - 10)).toChar())
                }
                halfByte = data[i].toInt() and 0x0F
            } while (twoHalve++ < 1)
        }
        return buf.toString()
    }

    //endregion
    fun printFileSizeInfo(pdfFile: File, scFile: File) {
        val sizePDF = pdfFile.length()
        val KBSizePDF = sizePDF / 1024
        val MBSizePDF = KBSizePDF / 1024
        val sizeSC = scFile.length()
        val KBSizeSC = sizeSC / 1024
        val MBSizeSC = KBSizeSC / 1024
    }

    fun printMemoryUsage(context: Context) {
        val memInfo = ActivityManager.MemoryInfo()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memInfo)
        val free = memInfo.availMem / 1048576L
    }

    /**
     * Closes the cursor a lookup returned, if it returned one, and tells whether it did.
     */
    fun closeIfFound(cursor: Cursor?): Boolean {
        // A null cursor means the lookup found nothing, so false is returned and nothing is
        // closed.
        cursor?.close()
        return cursor != null
    }

    /**
     * The text to show for a reply that is not a success: its error body, or its headers when it
     * has none or the body can't be read.
     */
    fun errorMessage(response: Response<*>): String {
        try {
            // string() reads and consumes the error body, so each response should pass through
            // this only once.
            response.errorBody()?.let { return it.string() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return response.headers().toString()
    }

    fun isAnyNetworkAvailable(context: Context): Boolean {
        // Mobile data is checked first, and Wi-Fi is checked only when mobile data is reported as
        // unavailable.
        return isMobileDataAvailable(context) || isWifiAvailable(context)
    }

    fun isMobileDataAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (connectivityManager != null) {
            try {
                // From API 23 (M), only the active network's transports are checked, so this is
                // false while Wi-Fi is the active network. Older versions ask for the mobile
                // network's state directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // When there are no capabilities, such as with no active network, this counts
                    // as unavailable.
                    if (networkCapabilities == null) {
                        false
                    } else {
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    }
                } else {
                    val activeNetwork = connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE
                    )
                    activeNetwork != null && activeNetwork.isConnected
                }
            } catch (e: Exception) {
                // Any exception from the connectivity calls, for example a missing network-state
                // permission, is reported as unavailable.
                false
            }
        } else false
    }

    fun isWifiAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return true
        return try {
            // Mirrors the mobile check: older versions query the Wi-Fi network's state, and newer
            // ones test the active network for the Wi-Fi transport.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI
                )
                activeNetwork != null && activeNetwork.isConnected
            } else {
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                // As in the mobile check, null capabilities count as unavailable.
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
            }
        } catch (e: Exception) {
            false
        }
    }

    val deviceName: String
        get() {
            val deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
            // Spaces become %20 so the name can go into a URL, for example "Maker X1" becomes
            // "Maker%20X1".
            return deviceName.replace(" ", "%20")
        }

    fun isNetworkAvailable(context: Context): Boolean {
        val autoDownloadSettingsHelper =
            AutoDownloadSettingsHelper(context)
        val wifiDownload = autoDownloadSettingsHelper.wifiDownloadFlag
        val dataDownload = autoDownloadSettingsHelper.dataDownloadFlag
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Both preferences default to true, so a user who never set them may download over either
        // network.
        val downwifi = prefs.getBoolean("downWifi", true)
        val mobdata = prefs.getBoolean("mobdata", true)
        return when {
            // Each allowed network type is checked, and if neither is allowed the result is false
            // without any check.
            downwifi && mobdata -> isWifiAvailable(context) || isMobileDataAvailable(context)
            downwifi -> isWifiAvailable(context)
            mobdata -> isMobileDataAvailable(context)
            else -> false
        }
    }

    fun resetAutoDownloadDate(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        // Clears the saved download date. apply() writes it in the background, so the call returns
        // before the write is done.
        editor.putString("downloadDate", "")
        editor.apply()
    }

    fun printDebugLog(tag: String, description: String) {
        // Logs only when App.isDebugMode is set. Otherwise the message is dropped.
        if (App.isDebugMode) {
            Log.d(tag, description)
        }
    }

    fun downloadNotification(context: Context) {
        if (onlyiOSWay) return
        val mNotificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // The notification text shows the time at which it is posted, in a format like "7:30 PM".
        val sdf = SimpleDateFormat("h:mm a")
        val currentDateandTime = sdf.format(Date())
        val resultIntent = Intent(context, SplashScreenActivity::class.java)

        // Request code 0 with FLAG_ONE_SHOT means the tap intent can be used once and opens the
        // splash screen.
        val pendingIntentStart = PendingIntent.getActivity(
            context, 0,
            resultIntent, PendingIntent.FLAG_ONE_SHOT
        )
        val notificationSound =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder = NotificationCompat.Builder(
            context,
            Utility.CHANNEL_ID
        )
            .setSmallIcon(R.drawable.ic_starepaper_new) // notification icon
            .setContentTitle("Star ePaper Download") // title for notification
            .setContentText("Automatic Download Starts At ： $currentDateandTime") // message for notification
            .setAutoCancel(true) // clear notification after click
            .setSound(notificationSound)
            .setContentIntent(pendingIntentStart)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // On API 26 (O) and above, a notification must have a channel, so the channel is created
        // with high importance before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mNotificationChannel =
                NotificationChannel(
                    Utility.CHANNEL_ID, Utility.CHANNEL_NAME,
                    importance
                )
            mNotificationManager.createNotificationChannel(mNotificationChannel)
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefs = context.getSharedPreferences("toggles", Context.MODE_PRIVATE)
        // These two log lines only report the "downoti" value from the default preferences and
        // from the "toggles" file. Neither affects what happens next.
        Log.i("DOWNLOAD_FLAG", sharedPreferences.getBoolean("downoti", false).toString())
        Log.i("DOWNLOAD_FLAG2", prefs.getBoolean("downoti", false).toString())
        // Posting depends only on "downoti" in the default preferences, which counts as on when
        // unset. Id 0 makes each new notification replace the previous one.
        val download_flag = sharedPreferences.getBoolean("downoti", true)
        if (download_flag) mNotificationManager.notify(
            0, mBuilder.build()
        )
    }
}
