/*
 * Carries one driver's scorecard for a metric type along with an isHero flag. An instance is
 * decoded from a response or built through the constructor.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.Scorecard;
import com.google.gson.annotations.Expose;

public class ScorecardMetricResponse {

    @Expose
    private long driverId;

    @Expose
    private int metricType;

    @Expose
    private boolean isHero;

    @Expose
    private Scorecard scorecard;

    public long getDriverId() {
        return driverId;
    }

    public int getMetricType() {
        return metricType;
    }

    public boolean isHero() {
        return isHero;
    }

    public Scorecard getScorecard() {
        return scorecard;
    }

    /**
     * The scorecards parameter fills the single scorecard field; nothing here checks it for null.
     */
    public ScorecardMetricResponse(long driverId, int metricType, boolean isHero, Scorecard scorecards) {
        this.driverId = driverId;
        this.metricType = metricType;
        this.isHero = isHero;
        this.scorecard = scorecards;
    }
}
