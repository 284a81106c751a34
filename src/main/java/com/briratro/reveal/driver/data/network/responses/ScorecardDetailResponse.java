/*
 * Wraps one scorecard detail together with the driver id and metric type it belongs to.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.ScorecardDetail;
import com.google.gson.annotations.Expose;

public class ScorecardDetailResponse {

    @Expose
    private long driverId;

    @Expose
    private int metricType;

    @Expose
    private ScorecardDetail scorecardDetail;

    /**
     * Sets only the detail; driverId and metricType stay at zero unless Gson fills them from a
     * payload.
     */
    public ScorecardDetailResponse(ScorecardDetail scorecardDetail) {
        this.scorecardDetail = scorecardDetail;
    }

    public ScorecardDetail getScorecardDetail() {
        return scorecardDetail;
    }

    public long getDriverId() {
        return driverId;
    }

    public int getMetricType() {
        return metricType;
    }

    /**
     * Includes all three fields, so the detail's own toString decides how much of it reaches the
     * log.
     */
    @Override
    public String toString() {
        return "ScorecardDetailResponse{" +
                "driverId=" + driverId +
                ", metricType=" + metricType +
                ", scorecardDetail=" + scorecardDetail +
                '}';
    }
}
