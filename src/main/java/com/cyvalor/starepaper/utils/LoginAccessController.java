/*
 * Both add and check go through call, which sends the user id, device id, device type, platform
 * and store details to checkDevice with a type string. The request runs asynchronously through
 * Retrofit's enqueue. add passes no callback, so its answer is dropped. check reports an HTTP 200
 * as success with the parsed body, and any other code or a failed request as onDeviceFail.
 */
package com.cyvalor.starepaper.utils;

import android.content.Context;

import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.profile.device.DeviceCheckResponse;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tells the server which device a user signed in on (add) and asks whether this device may go on
 * (check), through deviceCheck.php. The check also carries the server's maintenance flag.
 */
public class LoginAccessController {

    /**
     * Exactly one of the two methods runs per check call.
     */
    public interface DeviceCheckCallBack {
        void onDeviceSuccess(DeviceCheckResponse deviceCheckResponse);

        void onDeviceFail();
    }

    /**
     * Fire and forget: neither success nor failure is reported.
     */
    public static void add(Context context, LoginUser user) {
        call(context, user, "add", null);
    }

    public static void check(Context context, LoginUser user, DeviceCheckCallBack callBack) {
        call(context, user, "check", callBack);
    }

    /**
     * The type string picks the server action, and callBack may be null.
     */
    private static void call(Context context, LoginUser user, String type, final DeviceCheckCallBack callBack) {
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                .checkDevice(
                        user.getUserID(),
                        user.getDeviceID(),
                        type,
                        AppUtils.INSTANCE.getDeviceType(context),
                        "Android",
                        AppUtils.INSTANCE.getSTORE_TYPE(),
                        AppUtils.INSTANCE.getSTORE_VERSION(),
                        AppUtils.INSTANCE.getDeviceName(),
                        App.isTest
                ).enqueue(new Callback<DeviceCheckResponse>() {
            @Override
            public void onResponse(Call<DeviceCheckResponse> call, Response<DeviceCheckResponse> response) {
                // The add path always stops here.
                if (callBack == null) {
                    return;
                }
                if (response.code() == 200) {
                    // Only exactly 200 counts as success. A 201 or 204 goes to onDeviceFail.
                    callBack.onDeviceSuccess(response.body());
                } else {
                    callBack.onDeviceFail();
                }
            }

            @Override
            public void onFailure(Call<DeviceCheckResponse> call, Throwable t) {
                // Reached on network or conversion errors, with no HTTP code.
                if (callBack != null) {
                    callBack.onDeviceFail();
                }
            }
        });
    }
}
