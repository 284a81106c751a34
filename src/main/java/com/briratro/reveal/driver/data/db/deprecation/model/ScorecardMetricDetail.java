/*
 * Deprecated ORMLite row tying a driver to one metric type, with a last-update time and a
 * ScorecardEntity collection loaded eagerly with the row. It declares no accessors, so only the
 * ORM reads and writes these fields.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "scorecard_metric_detail")
@Deprecated
public class ScorecardMetricDetail extends LocalBaseModel {
    
    @DatabaseField(columnName = "driverId", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Driver driver;
    
    @DatabaseField(columnName = "lastUpdate")
    private DateTime lastUpdate;
    
    @ForeignCollectionField(eager = true)
    Collection<ScorecardEntity> entities;
    
    @DatabaseField(columnName = "metricType", canBeNull = false)
    private int metricType;
}
