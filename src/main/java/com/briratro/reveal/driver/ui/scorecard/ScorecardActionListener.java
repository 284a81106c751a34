package com.briratro.reveal.driver.ui.scorecard;

import com.briratro.reveal.driver.data.db.model.types.MetricType;

/**
 * Opens a metric's detail page for a group, and flags favorited metrics.
 */
public interface ScorecardActionListener {
    void onEnterScorecardDetailPage(MetricType metric, String groupId, boolean isFavoritedMetric);
}
