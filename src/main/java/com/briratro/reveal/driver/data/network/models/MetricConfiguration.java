/*
 * One scorecard metric, given as an integer type code, with a flag marking it as the hero metric;
 * configurations sort by type.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public class MetricConfiguration implements Comparable<MetricConfiguration> {

    @Expose private int metricType;
    @Expose private boolean isHero;

    public int getMetricType() {
        return metricType;
    }
    public boolean isHero() {
        return isHero;
    }

    public MetricConfiguration(int metricType, boolean isHero) {
        this.metricType = metricType;
        this.isHero = isHero;
    }

    /**
     * The hero flag is ignored, so (3, true) and (3, false) compare as 0; Integer.compare avoids
     * the overflow that subtracting far-apart codes could cause.
     */
    @Override
    public int compareTo(MetricConfiguration otherConfig) {
        // Sorts ascending by metricType. Equal types return 0.
        return Integer.compare(this.metricType, otherConfig.metricType);
    }
}
