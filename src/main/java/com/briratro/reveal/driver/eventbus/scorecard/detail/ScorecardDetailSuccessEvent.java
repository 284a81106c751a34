/*
 * Wraps one ScorecardMetricDetail passed to the constructor. The getter returns that same
 * reference, not a copy, so changes made through it are seen by anyone else holding the event.
 */
package com.briratro.reveal.driver.eventbus.scorecard.detail;

import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;

public class ScorecardDetailSuccessEvent {

    private ScorecardMetricDetail scorecardDetail;

    public ScorecardDetailSuccessEvent(ScorecardMetricDetail scorecardDetail) {
        this.scorecardDetail = scorecardDetail;
    }

    public ScorecardMetricDetail getScorecardDetail() {
        return scorecardDetail;
    }
}
