/*
 * Fetches stops from the shared RestClient, passing the lastUpdated value the caller set.
 * executeRequest reads the field at call time, so a new value applies to the next request.
 */
package com.briratro.reveal.driver.api_client.stops;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.StopsResponse;
import com.briratro.reveal.driver.util.Device;

public class GetStopsClientRetrofit extends RetrofitWebServiceClient<StopsResponse>{

    /**
     * Starts at 0, which is what getStops receives if setLastUpdated is never called.
     */
    private long lastUpdated = 0;

    public GetStopsClientRetrofit(Device deviceToolBox, Context context) {
        super(deviceToolBox, StopsResponse.class, ClientResult.valuesDefault(), context);
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    protected RestClient.TypedResponse<StopsResponse> executeRequest() {
        return RestClient.getInstance().getStops(lastUpdated);
    }
}
