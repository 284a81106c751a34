/*
 * Unit categories that MetricType attaches to each metric to describe its values.
 */
package com.briratro.reveal.driver.data.db.model.types;

public enum MetricUnits {
    UNITS_NONE,
    UNITS_TIME,
    UNITS_SPEED,
    UNITS_DISTANCE,
    UNITS_VIOLATIONS,
    UNITS_STOPS,
    UNITS_INCIDENTS,
    UNITS_SCORE
}
