/*
 * Pairs each distance unit with a stored integer code. fromValue maps a code back by a linear scan
 * and returns KILOMETERS for any code that matches none, for example 3.
 */
package com.briratro.reveal.driver.data.db.model.types;

public enum DistanceUnit {

    MILES(0),
    METERS(5),
    KILOMETERS(9); // mavi default

    private int value;

    private DistanceUnit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DistanceUnit fromValue(int theValue) {
        DistanceUnit result = KILOMETERS;
        DistanceUnit[] values = DistanceUnit.values();

        for (DistanceUnit unitType : values) {
            if (unitType.getValue() == theValue) {
                result = unitType;
                break;
            }
        }
        return result;
    }
}
