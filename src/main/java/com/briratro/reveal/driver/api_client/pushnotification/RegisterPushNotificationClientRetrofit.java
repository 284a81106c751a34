/*
 * Registers the device's FCM token with the server for push notifications and records which app
 * version did so. shouldReRegister compares the version code saved in FCMTokenPreferenceHelper
 * with the running app's code, so a caller can skip registering until the app version changes.
 * executeRequest reads the token from the same preferences, sends it, and then writes the current
 * version code back.
 */
package com.briratro.reveal.driver.api_client.pushnotification;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.PushNotificationRegisterResponse;
import com.briratro.reveal.driver.preferences.FCMTokenPreferenceHelper;
import com.briratro.reveal.driver.util.Device;

public class RegisterPushNotificationClientRetrofit extends RetrofitWebServiceClient<PushNotificationRegisterResponse> {

    public RegisterPushNotificationClientRetrofit(Device device,Context context) {
        super(device,PushNotificationRegisterResponse.class,ClientResult.valuesDefault(),context);
    }

    /**
     * For example, with 41 saved and the app now at 42 this returns true, and after executeRequest
     * saves 42 it returns false.
     */
    public boolean shouldReRegister() {
        return FCMTokenPreferenceHelper.get(context).getRegisteredVersionCode() != device.getAppVersionCode();
    }

    @Override
    protected RestClient.TypedResponse<PushNotificationRegisterResponse> executeRequest() {
        // The token is read from preferences at call time, and the request runs before the new
        // version code is written.
        RestClient.TypedResponse<PushNotificationRegisterResponse> response = RestClient.getInstance().registerPushNotification(FCMTokenPreferenceHelper.get(context).getFCMToken());
        // Stored once the server has taken the registration, so shouldReRegister turns true after an update.
        FCMTokenPreferenceHelper.get(context).setRegisteredVersionCode(device.getAppVersionCode());
        return response;
    }

}
