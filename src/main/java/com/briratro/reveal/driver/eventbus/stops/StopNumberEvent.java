/*
 * Holds a stop count given at construction. The value is stored as given, with no range check.
 */
package com.briratro.reveal.driver.eventbus.stops;

public class StopNumberEvent {
    private int numberOfStops;

    public StopNumberEvent(int numberOfStops) {
        this.numberOfStops = numberOfStops;
    }

    public int getNumberOfStops() {
        return numberOfStops;
    }
}
