/*
 * One scorecard metric of a driver configuration: a metric type, kept as its int value, and a flag
 * marking it as the hero. The unique combination of configuration and type allows one row per type
 * per configuration, and the configuration is created and refreshed along with the row. The
 * constructors take the type either from the enum or from a network metric configuration.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.DriverMetricDao;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.models.MetricConfiguration;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = DriverMetricDao.class, tableName = "driver_metric")
public class DriverMetric extends LocalBaseModel implements Comparable<DriverMetric> {

    /**
     * The relationship between DriverMetric and the driver's configuration.
     */
    @DatabaseField(columnName = "driverId", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    private DriverConfiguration driverConfiguration;

    @Expose
    @DatabaseField(uniqueCombo = true)
    private int metricType;

    @Expose
    @DatabaseField
    private boolean isHero;

    public DriverMetric() {

    }

    public DriverMetric(DriverConfiguration driverConfiguration, MetricType metricType, boolean isHero) {
        this.driverConfiguration = driverConfiguration;
        this.metricType = metricType.getValue();
        this.isHero = isHero;
    }

    public DriverMetric(DriverConfiguration driverConfiguration, MetricConfiguration metricConfiguration) {
        this.driverConfiguration = driverConfiguration;
        this.metricType = metricConfiguration.getMetricType();
        this.isHero = metricConfiguration.isHero();
    }

    public MetricType getMetricType() {
        return MetricType.fromValue(metricType);
    }

    public boolean isHero() {
        return isHero;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType.getValue();
    }

    public void setHero(boolean hero) {
        isHero = hero;
    }

    /**
     * Falls back to 0 when no configuration is attached, so equals treats two unattached metrics
     * as belonging to the same driver.
     */
    public long getDriverId() {
        return driverConfiguration != null ? driverConfiguration.getId() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean areEqual = false;

        if (obj instanceof DriverMetric) {
            DriverMetric otherDriverMetric = (DriverMetric) obj;

            areEqual = getDriverId() == (otherDriverMetric.getDriverId()) &&
                    getMetricType() == otherDriverMetric.getMetricType() &&
                    isHero() == otherDriverMetric.isHero();
        }

        return areEqual;
    }

    @Override
    public String toString() {
        return String.format("{ MetricType=%s, isHero=%s }",
                MetricType.fromValue(metricType),
                String.valueOf(isHero));
    }

    /**
     * Compares based on metric type
     */
    @Override
    public int compareTo(DriverMetric otherDriverMetric) {
        // Looks only at the type value, so two metrics with the same type but different hero flags
        // or drivers sort as equal even though equals says otherwise.
        return Integer.compare(metricType, otherDriverMetric.metricType);
    }
}
