/*
 * Requests the journeys of vehicles near a given vehicle, named by its id, and expects a
 * NearbyVehicleJourneysResponse. Callers build it with getInstance, which wraps the context in a
 * DeviceToolBox, set the id with setVehicleId, and then run it. The overridden executeRequest
 * reads the id only when the request is built, on the shared RestClient.
 */
package com.briratro.reveal.driver.api_client.nearby_vehicles;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.NearbyVehicleJourneysResponse;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

public class GetNearbyVehicleJourneysClientRetrofit extends RetrofitWebServiceClient<NearbyVehicleJourneysResponse> {

    /**
     * Stays 0 if setVehicleId is never called, and that 0 is then sent as the id.
     */
    private long vehicleId;

    public GetNearbyVehicleJourneysClientRetrofit(Device device, Context context) {
        super(device,NearbyVehicleJourneysResponse.class,ClientResult.valuesDefault(),context);
    }


    public static GetNearbyVehicleJourneysClientRetrofit getInstance(Context context) {
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        return new GetNearbyVehicleJourneysClientRetrofit(deviceToolBox, context);
    }

    @Override
    protected RestClient.TypedResponse<NearbyVehicleJourneysResponse> executeRequest() {
        return RestClient.getInstance().getNearByVehicleJourneys(vehicleId);
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }
}
