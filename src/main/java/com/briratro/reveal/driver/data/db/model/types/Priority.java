package com.briratro.reveal.driver.data.db.model.types;

/**
 * Priority of a stop. Each constant carries the numeric code the server sends and the database
 * stores; lookup goes by that code, not by ordinal.
 */
public enum Priority {

    NORMAL(0),
    URGENT(1);

    private int value;

    private Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code without a match falls back to NORMAL rather than failing.
     */
    public static Priority fromValue(int theValue) {
        Priority result = NORMAL;
        Priority[] values = Priority.values();

        for (Priority priority : values) {
            if (priority.getValue() == theValue) {
                result = priority;
                break;
            }
        }
        return result;
    }

    /**
     * Urgent stops are tagged in the stop list.
     */
    public boolean isUrgent() {
        return this == URGENT;
    }
}
