/*
 * Asks the server for the vehicle assigned near a location and expects an AssignedVehicleResponse
 * back. Coordinates given to setLatLng are kept in fields and read when the overridden
 * executeRequest builds the call on the shared RestClient.
 */
package com.briratro.reveal.driver.api_client.assigned_vehicle;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.AssignedVehicleResponse;
import com.briratro.reveal.driver.util.Device;

public class GetAssignedVehicleClientRetrofit extends RetrofitWebServiceClient<AssignedVehicleResponse> {

    /**
     * Both default to 0.0, so a request made before setLatLng sends the point 0,0.
     */
    private double latitude, longitude;

    public GetAssignedVehicleClientRetrofit(Device device,Context context) {
        super(device,AssignedVehicleResponse.class,ClientResult.valuesDefault(),context);
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected RestClient.TypedResponse<AssignedVehicleResponse> executeRequest(){
        return RestClient.getInstance().getAssignedVehicle(latitude,longitude);
    }

}
