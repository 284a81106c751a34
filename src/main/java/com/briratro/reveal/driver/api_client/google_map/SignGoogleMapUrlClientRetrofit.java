/*
 * Sends a map URL to the server to be signed and receives a SignGoogleMapUrlResponse. The URL
 * given to setGoogleMapUrl is held in a field until the overridden executeRequest passes it to the
 * shared RestClient. getInstance builds the client with a DeviceToolBox made from the given
 * context.
 */
package com.briratro.reveal.driver.api_client.google_map;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.SignGoogleMapUrlResponse;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

public class SignGoogleMapUrlClientRetrofit extends RetrofitWebServiceClient<SignGoogleMapUrlResponse> {

    /**
     * Null until setGoogleMapUrl is called, and a null value is passed on to the request
     * unchanged.
     */
    private String googleMapUrl;

    public SignGoogleMapUrlClientRetrofit(Device device,Context context) {
        super(device,SignGoogleMapUrlResponse.class,ClientResult.valuesDefault(),context);
    }

    public static SignGoogleMapUrlClientRetrofit getInstance(Context context) {
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        return new SignGoogleMapUrlClientRetrofit(deviceToolBox, context);
    }

    public void setGoogleMapUrl(String googleMapUrl) {
        this.googleMapUrl = googleMapUrl;
    }

    @Override
    protected RestClient.TypedResponse<SignGoogleMapUrlResponse> executeRequest() {
        return RestClient.getInstance().signGoogleMapUrl(googleMapUrl);
    }

}
