package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Registers this device's push token with the app server. The device type chosen by the screen
 * that creates the helper is kept in {@link #deviceType}, so GCMIntentService sends the same type
 * when the push service reports a new or dropped registration.
 */
public class GcmHelper {

    /**
     * Device types as the server knows them (the same values AppUtils.getDeviceType sends).
     */
    public static final String GCM_DEVICE_TYPE_PHONE = "Mobile";
    public static final String GCM_DEVICE_TYPE_TABLET = "Tablet";

    /**
     * Type of the last helper created; null until one is.
     */
    public static String deviceType;

    /**
     * The registration id the server accepted last is kept in this preferences file.
     */
    public static final String PREFS_NAME = "GcmHelper";
    public static final String KEY_REGISTRATION_ID = "registrationId";

    private final Context mContext;

    public GcmHelper(Context context, String type) {
        mContext = context.getApplicationContext();
        deviceType = type;
    }

    /**
     * Sends the token to the server and, once the server took it, stores it. Does network I/O,
     * so it must be called off the main thread.
     */
    public void registerDeviceAndUser(String regId) {
        if (ServerUtilities.register(mContext, deviceType, regId)) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_REGISTRATION_ID, regId).commit();
        }
    }
}
