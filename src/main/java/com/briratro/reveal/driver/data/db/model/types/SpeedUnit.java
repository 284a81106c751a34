package com.briratro.reveal.driver.data.db.model.types;

/**
 * Each constant carries a fixed numeric code that is stored and looked up by value, not by
 * ordinal. Constants can be reordered, but their codes must not change.
 */
public enum SpeedUnit {

    MILES_PER_HOUR(0),
    KILOMETERS_PER_HOUR(1),
    KNOTS(2),
    CENTIMETERS_PER_SECOND(3);

    private int value;

    private SpeedUnit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code without a match falls back to KILOMETERS_PER_HOUR (as DistanceUnit falls back to
     * KILOMETERS) rather than failing.
     */
    public static SpeedUnit fromValue(int theValue) {
        SpeedUnit result = KILOMETERS_PER_HOUR;
        SpeedUnit[] values = SpeedUnit.values();

        for (SpeedUnit unitType : values) {
            if (unitType.getValue() == theValue) {
                result = unitType;
                break;
            }
        }
        return result;
    }
}
