/*
 * Fetches configuration from the server, sending the stored lastUpdated value with the request and
 * expecting a ConfigurationResponse. The value is set through setLastUpdated and read by the
 * overridden executeRequest on the shared RestClient.
 */
package com.briratro.reveal.driver.api_client.login;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.ConfigurationResponse;
import com.briratro.reveal.driver.util.Device;

public class ConfigurationClientRetrofit extends RetrofitWebServiceClient<ConfigurationResponse> {

    /**
     * Starts at 0 and changes only through setLastUpdated; nothing here updates it from a
     * response.
     */
    private long lastUpdated = 0;

    public ConfigurationClientRetrofit(Device device,Context context) {
        super(device,ConfigurationResponse.class,ClientResult.valuesDefault(),context);
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    protected RestClient.TypedResponse<ConfigurationResponse> executeRequest() {
        return RestClient.getInstance().getConfiguration(lastUpdated);
    }

}
