/*
 * Searches vehicles by keyword. The caller sets the keyword and, optionally, returnAllResults, and
 * executeRequest forwards both to the shared RestClient. The result is the same VehiclesResponse
 * type that the full vehicle fetch returns.
 */
package com.briratro.reveal.driver.api_client.vehicles;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.VehiclesResponse;
import com.briratro.reveal.driver.util.Device;

public class SearchVehiclesClientRetrofit extends RetrofitWebServiceClient<VehiclesResponse> {

    /**
     * Has no default, so a request run before setKeyword passes null.
     */
    private String keyword;
    /**
     * Stays false unless setReturnAllResults is called.
     */
    private boolean returnAllResults = false;

    public SearchVehiclesClientRetrofit(Device device, Context context) {
        super(device, VehiclesResponse.class, ClientResult.valuesDefault(), context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected RestClient.TypedResponse<VehiclesResponse> executeRequest() {
        return RestClient.getInstance().getVehiclesByKeyword(keyword, returnAllResults);
    }

    public void setReturnAllResults(boolean returnAllResults) {
        this.returnAllResults = returnAllResults;
    }
}
