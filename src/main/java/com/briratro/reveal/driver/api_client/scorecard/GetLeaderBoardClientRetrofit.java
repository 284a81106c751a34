/*
 * Fetches the scorecard leader board for one metric. A caller gets a fresh client from getInstance
 * and sets the metric type. executeRequest then supplies the base client with a call that hands
 * that metric to the shared RestClient and returns a typed ScorecardLeaderBoardResponse.
 */
package com.briratro.reveal.driver.api_client.scorecard;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.ScorecardLeaderBoardResponse;
import com.briratro.reveal.driver.util.Device;

public class GetLeaderBoardClientRetrofit extends RetrofitWebServiceClient<ScorecardLeaderBoardResponse> {

    /**
     * Read only when the request runs, so it must be set before then; it stays null until
     * setMetricType is called.
     */
    private MetricType metricType;

    private GetLeaderBoardClientRetrofit(Device device) {
        super(device, ScorecardLeaderBoardResponse.class, ClientResult.valuesDefault());
    }

    @Override
    protected RestClient.TypedResponse<ScorecardLeaderBoardResponse> executeRequest() {
        return RestClient.getInstance().getScorecardLeaderBoard(metricType);
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public static GetLeaderBoardClientRetrofit getInstance(Device device) {
        return new GetLeaderBoardClientRetrofit(device);
    }
}
