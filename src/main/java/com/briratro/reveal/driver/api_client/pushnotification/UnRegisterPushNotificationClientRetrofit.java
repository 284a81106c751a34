/*
 * Tells the server to remove this device's push notification registration, sending no parameters
 * and expecting no response body, through the shared RestClient.
 */
package com.briratro.reveal.driver.api_client.pushnotification;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.util.Device;

public class UnRegisterPushNotificationClientRetrofit extends RetrofitWebServiceClient<Void> {

    public UnRegisterPushNotificationClientRetrofit(Device device,Context context) {
        super(device,Void.class,ClientResult.valuesDefault(),context);
    }

    @Override
    protected RestClient.TypedResponse<Void> executeRequest() {
        // Unlike registration, this leaves FCMTokenPreferenceHelper untouched, so the saved
        // version code stays as it was.
        return RestClient.getInstance().unRegisterPushNotification();
    }

}
