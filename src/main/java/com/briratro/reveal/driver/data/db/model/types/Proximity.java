package com.briratro.reveal.driver.data.db.model.types;

/**
 * This enum is used for filtering vehicles that are near by the device. Values are 1-6
 * (ordinal + 1), where RANGE_6 indicates that the vehicle isn't near by at all.
 */
public enum Proximity {

    RANGE_1(0, 9),
    RANGE_2(0, 49),
    RANGE_3(0, 199),
    RANGE_4(0, 499),
    RANGE_5(0, 999),
    RANGE_6(1000, Double.POSITIVE_INFINITY);

    private int proximityInt;
    private double min, max;

    /**
     * ordinal() is already set when this constructor runs, so proximityInt is 1 to 6 in
     * declaration order. Inserting or reordering constants changes every value after that point.
     */
    Proximity(double min, double max) {
        this.proximityInt = this.ordinal() + 1;
        this.min = min;
        this.max = max;
    }

    public int getValue() {
        return this.proximityInt;
    }

    /**
     * Unknown values fall back to RANGE_6, so they count as far.
     */
    public static Proximity fromValue(int theValue) {
        Proximity result = RANGE_6;
        Proximity values[] = Proximity.values();
        for (Proximity rs : values) {
            if (theValue == rs.getValue()) {
                result = rs;
                break;
            }
        }
        return result;
    }

    /**
     * Only the two tightest ranges, up to 49, count as near. RANGE_3 through RANGE_6 are all far.
     */
    public boolean isNear() {
        return this == RANGE_1 || this == RANGE_2;
    }

    public boolean isFar() {
        return !isNear();
    }

}
