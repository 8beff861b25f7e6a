package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.util.Log;

import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.epaper.EpaperListResponse;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Tells the app server about this device's push registration id (addDeviceToken.php) and asks it
 * to drop the id again (deleteDeviceToken.php). Both calls are synchronous, so they must run off
 * the main thread (GCMIntentService callbacks and GcmHelper's background task do).
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    private ServerUtilities() {
    }

    /**
     * Sends the registration id with the device type, the device id and the common parameters.
     *
     * @return true when the server answered 200.
     */
    public static boolean register(Context context, String deviceType, String regId) {
        Log.d(TAG, "registering device (regId = " + regId + ")");
        try {
            Response<ResponseBody> response = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                    .addDeviceToken(
                            regId,
                            deviceType,
                            new LoginUser(context).getDeviceID(),
                            "Android",
                            AppUtils.INSTANCE.getSTORE_TYPE(),
                            AppUtils.INSTANCE.getSTORE_VERSION(),
                            AppUtils.INSTANCE.getDeviceName()
                    ).execute();
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            if (response.code() == 200) {
                AppUtils.INSTANCE.setAuthHeader(response.headers());
                return true;
            }
            Log.d(TAG, "addDeviceToken answered " + response.code());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the server to forget the registration id.
     *
     * @return true when the server answered 200.
     */
    public static boolean unregister(Context context, String deviceType, String regId) {
        Log.d(TAG, "unregistering device (regId = " + regId + ")");
        try {
            Response<EpaperListResponse> response = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                    .deleteDeviceToken(
                            regId,
                            deviceType,
                            AppUtils.INSTANCE.getSTORE_TYPE(),
                            AppUtils.INSTANCE.getSTORE_VERSION(),
                            AppUtils.INSTANCE.getDeviceName()
                    ).execute();
            if (response.code() == 200) {
                AppUtils.INSTANCE.setAuthHeader(response.headers());
                return true;
            }
            Log.d(TAG, "deleteDeviceToken answered " + response.code());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }
}
