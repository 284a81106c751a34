/*
 * Fetches the score for one scorecard metric, with an optional hero flag. getInstance builds a
 * DeviceToolBox from the Android context and passes it, with that context, to the base client.
 * setMetricType and setHero fill the two fields that executeRequest later forwards to the shared
 * RestClient, so both should be set before the request runs.
 */
package com.briratro.reveal.driver.api_client.scorecard;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.ScorecardMetricResponse;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

public class GetScorecardClientRetrofit extends RetrofitWebServiceClient<ScorecardMetricResponse> {

    private MetricType metricType;
    /**
     * Defaults to false, so executeRequest passes false unless setHero was called.
     */
    private boolean isHero;

    public GetScorecardClientRetrofit(Device device, Context context) {
        super(device, ScorecardMetricResponse.class, ClientResult.valuesDefault(), context);
    }

    @Override
    protected RestClient.TypedResponse<ScorecardMetricResponse> executeRequest() {
        return RestClient.getInstance().getScorecardMetric(metricType, isHero);
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public boolean isHero() {
        return isHero;
    }

    public void setHero(boolean isHero) {
        this.isHero = isHero;
    }

    /**
     * Unlike the leader board and detail clients, this factory takes a Context and derives the
     * Device from it.
     */
    public static GetScorecardClientRetrofit getInstance(Context context) {

        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);

        return new GetScorecardClientRetrofit(deviceToolBox, context);
    }
}
