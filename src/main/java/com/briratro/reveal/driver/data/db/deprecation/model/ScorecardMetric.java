/*
 * Keeps per-driver scorecard data in scorecard_metric for one metric type: current and previous
 * score arrays, a benchmark and an update time.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.DoubleArrayPersister;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@Deprecated
@DatabaseTable(tableName = "scorecard_metric")
public class ScorecardMetric extends LocalBaseModel {
    /**
     * driver, metricType and isHero together form the unique combination. One driver may therefore
     * hold two rows for the same metric type, one with isHero true and one false, but never a
     * third.
     */
    @DatabaseField(columnName = "driverId",
            canBeNull = false,
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            uniqueCombo = true)
    private Driver driver;

    @DatabaseField(columnName = "metricType",
            canBeNull = false,
            uniqueCombo = true)
    private int metricType;

    /**
     * Both score arrays go through DoubleArrayPersister, each stored as one column value.
     */
    @DatabaseField(columnName = "previous_scores", persisterClass = DoubleArrayPersister.class)
    private double[] previousScores;

    @DatabaseField(columnName = "lastupdated")
    private DateTime lastupdated;

    @DatabaseField(columnName = "scores", persisterClass = DoubleArrayPersister.class)
    private double[] scores;

    @DatabaseField(columnName = "benchmark")
    private double benchmark;

    @DatabaseField(columnName = "is_hero", canBeNull = false, uniqueCombo = true)
    private boolean isHero;

    public ScorecardMetric() {
    }
}
