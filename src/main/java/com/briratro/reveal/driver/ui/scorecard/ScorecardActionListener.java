package com.briratro.reveal.driver.ui.scorecard;

import com.briratro.reveal.driver.data.db.model.types.MetricType;

/**
 * Opens a metric's detail page with its title, and whether the driver's score is over the benchmark.
 */
public interface ScorecardActionListener {
    void onEnterScorecardDetailPage(MetricType metric, String title, boolean overBenchmark);
}
