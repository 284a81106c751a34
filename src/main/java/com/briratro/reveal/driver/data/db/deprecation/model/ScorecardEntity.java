/*
 * Keeps one dated score series with a benchmark in scorecard_entity. Each row belongs to a
 * ScorecardMetricDetail through its required foreign column.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.DoubleArrayPersister;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@Deprecated
@DatabaseTable(tableName = "scorecard_entity")
public class ScorecardEntity extends LocalBaseModel {
    /**
     * Reading refreshes the detail by its id, and creating an entity first creates a detail that
     * has no id.
     */
    @DatabaseField(columnName = "scorecardMetricDetailId",
            canBeNull = false,
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private ScorecardMetricDetail scorecardMetricDetail;

    /**
     * The whole array is persisted as a single column value through DoubleArrayPersister.
     */
    @DatabaseField(columnName = "scores", persisterClass = DoubleArrayPersister.class)
    @Expose
    private double[] scores;

    @DatabaseField(canBeNull = true)
    @Expose
    private DateTime date;

    @DatabaseField(columnName = "benchmark")
    @Expose
    private double benchmark;

    public ScorecardEntity() {
    }
}
