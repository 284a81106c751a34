/*
 * Asks the server for vehicles near a latitude and longitude and returns a NearByVehiclesResponse.
 * setLatLng stores the pair, and the overridden executeRequest reads both fields when it builds
 * the call on the shared RestClient.
 */
package com.briratro.reveal.driver.api_client.nearby_vehicles;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.NearByVehiclesResponse;
import com.briratro.reveal.driver.util.Device;

public class GetNearbyVehiclesClientRetrofit extends RetrofitWebServiceClient<NearByVehiclesResponse> {

    /**
     * Both stay 0.0 until setLatLng runs, and each call overwrites them together.
     */
    private double latitude, longitude;

    public GetNearbyVehiclesClientRetrofit(Device device,Context context) {
        super(device,NearByVehiclesResponse.class,ClientResult.valuesDefault(),context);
    }

    @Override
    protected RestClient.TypedResponse<NearByVehiclesResponse> executeRequest() {
        return RestClient.getInstance().getNearByVehicles(latitude, longitude);
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
