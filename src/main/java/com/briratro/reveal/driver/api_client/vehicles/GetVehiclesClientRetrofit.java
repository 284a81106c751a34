/*
 * Fetches vehicles from the shared RestClient, passing the lastUpdated value the caller sets.
 * executeRequest reads the field each time it runs, so a change applies to the next request.
 */
package com.briratro.reveal.driver.api_client.vehicles;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.VehiclesResponse;
import com.briratro.reveal.driver.util.Device;

public class GetVehiclesClientRetrofit extends RetrofitWebServiceClient<VehiclesResponse> {

    /**
     * Set to 0 in the constructor, which is what getVehicles receives unless setLastUpdated is
     * called first.
     */
    private long lastUpdated;

    public GetVehiclesClientRetrofit(Device device, Context context) {
        super(device, VehiclesResponse.class, ClientResult.valuesDefault(), context);
        lastUpdated = 0;
    }

    @Override
    protected RestClient.TypedResponse<VehiclesResponse> executeRequest() {
        return RestClient.getInstance().getVehicles(lastUpdated);
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
