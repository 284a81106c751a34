/*
 * Fetches the detail view of one scorecard metric. getInstance wraps the given Device in a new
 * client, the caller sets the metric type, and executeRequest forwards that type to the shared
 * RestClient for a typed ScorecardDetailResponse. No Context is passed to the base constructor
 * here.
 */
package com.briratro.reveal.driver.api_client.scorecard;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.ScorecardDetailResponse;
import com.briratro.reveal.driver.util.Device;

public class GetScorecardDetailClientRetrofit extends RetrofitWebServiceClient<ScorecardDetailResponse> {

    /**
     * Must be set before the request runs, otherwise executeRequest passes null on to
     * getScorecardDetail.
     */
    private MetricType metricType;

    private GetScorecardDetailClientRetrofit(Device device) {
        super(device, ScorecardDetailResponse.class, ClientResult.valuesDefault());
    }

    @Override
    protected RestClient.TypedResponse<ScorecardDetailResponse> executeRequest() {
        return RestClient.getInstance().getScorecardDetail(metricType);
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public static GetScorecardDetailClientRetrofit getInstance(Device device) {
        return new GetScorecardDetailClientRetrofit(device);
    }
}
