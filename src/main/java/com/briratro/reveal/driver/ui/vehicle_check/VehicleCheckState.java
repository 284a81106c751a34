/*
 * Enumerates the two vehicle check states: nearby vehicles and assignment date.
 */
package com.briratro.reveal.driver.ui.vehicle_check;

public enum VehicleCheckState {
    NEARBY_VEHICLES, ASSIGNMENT_DATE
}
