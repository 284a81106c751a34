/*
 * Lists the scorecard metric kinds, each with an integer code, the unit category used for its
 * values and a flag for whether it has a benchmark. Codes run from -1 to 26 with no gaps, and
 * fromValue turns a stored or received code back into a constant.
 */
package com.briratro.reveal.driver.data.db.model.types;

public enum MetricType {
    UNDEFINED(-1, MetricUnits.UNITS_NONE, false),
    AFTER_HOURS_DRIVING(0, MetricUnits.UNITS_NONE, false),
    AVERAGE_SPEED(1, MetricUnits.UNITS_SPEED, true),
    CAN_BUS_IDLE(2, MetricUnits.UNITS_NONE, false),
    DISTANCE_TRAVELED(3, MetricUnits.UNITS_DISTANCE, true),
    ENGINE_ON_OFF(4, MetricUnits.UNITS_TIME, true),
    FLEET_UTILIZATION(5, MetricUnits.UNITS_NONE, false),
    FUEL_CONSUMED(6, MetricUnits.UNITS_NONE, false),
    FUEL_PURCHASED(7, MetricUnits.UNITS_NONE, false),
    HARSH_DRIVING(8, MetricUnits.UNITS_INCIDENTS, false),
    HIGH_SPEED(9, MetricUnits.UNITS_NONE, false),
    HOURS_WORKED(10, MetricUnits.UNITS_NONE, false),
    IDLE_DURATION(11, MetricUnits.UNITS_TIME, true),
    NUMBER_OF_STOPS(12, MetricUnits.UNITS_STOPS, true),
    ON_TIME_ARRIVALS(13, MetricUnits.UNITS_NONE, false),
    PAYROLL_EXPENSE(14, MetricUnits.UNITS_NONE, false),
    PAYROLL_EXPENSE_MODELED(15, MetricUnits.UNITS_NONE, false),
    SAFETY_SCORE(16, MetricUnits.UNITS_SCORE, true),
    SPEEDING_SEVERITY(17, MetricUnits.UNITS_NONE, false),
    SPEEDING_VIOLATIONS(18, MetricUnits.UNITS_INCIDENTS, true),
    START_TIME(19, MetricUnits.UNITS_TIME, true),
    STOP_DURATION(20, MetricUnits.UNITS_TIME, true),
    VEHICLE_ACTIVITY(21, MetricUnits.UNITS_TIME, false),
    VEHICLE_MAINTENANCE_EXPENSE(22, MetricUnits.UNITS_NONE, false),
    WASTED_FUEL(23, MetricUnits.UNITS_NONE, false),
    WORK_ORDER_ON_SITE_TIME(24, MetricUnits.UNITS_NONE, false),
    FUEL_EFFICIENCY(25, MetricUnits.UNITS_NONE, false),
    SENSOR_ON_DURATION(26, MetricUnits.UNITS_NONE, false);

    private int value;
    private MetricUnits metricUnits;
    /**
     * Read through hasBenchmark(). It is true only for the constants whose third constructor
     * argument is true, such as AVERAGE_SPEED and SAFETY_SCORE.
     */
    private boolean hasBenchmark;

    private MetricType(int value, MetricUnits metricUnits, boolean hasBenchmark) {
        this.value = value;
        this.metricUnits = metricUnits;
        this.hasBenchmark = hasBenchmark;
    }

    public MetricUnits getMetricUnits() {
        return metricUnits;
    }

    public boolean hasBenchmark() {
        return hasBenchmark;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in declaration order and stops at the first code match. For example, 16
     * yields SAFETY_SCORE, whose units are UNITS_SCORE, while 27 or any other unknown code yields
     * UNDEFINED rather than null.
     */
    public static MetricType fromValue(int theValue) {
        MetricType result = UNDEFINED;
        MetricType[] values = MetricType.values();

        for (MetricType metricType : values) {
            if (metricType.getValue() == theValue) {
                result = metricType;
                break;
            }
        }
        return result;
    }
}
