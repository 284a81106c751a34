/*
 * Records one scorecard metric setting, its type and hero flag, for a DriverConfiguration in
 * driver_metric. These rows form the child side of that configuration's scorecardMetrics
 * collection.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.DriverMetricDao;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@Deprecated
@DatabaseTable(daoClass = DriverMetricDao.class, tableName = "driver_metric")
public class DriverMetric extends LocalBaseModel {
    @DatabaseField(uniqueCombo = true)
    @Expose
    private int metricType;

    @DatabaseField
    @Expose
    private boolean isHero;

    /**
     * The column is named driverId yet holds a DriverConfiguration id. With metricType it forms a
     * unique pair, so a configuration lists each metric type once.
     */
    @DatabaseField(columnName = "driverId",
            canBeNull = false,
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            uniqueCombo = true)
    private DriverConfiguration driverConfiguration;

    public DriverMetric() {
    }

    public MetricType getMetricType() {
        // The stored int is mapped through MetricType.fromValue on every call.
        return MetricType.fromValue(metricType);
    }

    public boolean isHero() {
        return isHero;
    }

    public DriverConfiguration getDriverConfiguration() {
        return driverConfiguration;
    }
}
