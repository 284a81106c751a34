/*
 * Reports whether an API check succeeded, optionally paired with the RetrofitWebServiceClient it
 * concerns. Both values are fixed at construction, because there are no setters.
 */
package com.briratro.reveal.driver.eventbus.network;

import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;

public class MonitorAPIResultEvent {
    private boolean isSuccess;
    private RetrofitWebServiceClient webServiceClient;

    public MonitorAPIResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public MonitorAPIResultEvent(boolean isSuccess, RetrofitWebServiceClient webServiceClient) {
        this.isSuccess = isSuccess;
        this.webServiceClient = webServiceClient;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Returns the client instance itself, not a type. It is null when the one-argument constructor
     * built the event.
     */
    public RetrofitWebServiceClient getWebServiceClientType() {
        return webServiceClient;
    }

}
