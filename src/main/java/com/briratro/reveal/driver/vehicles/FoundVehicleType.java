/*
 * An enum with two values that marks a vehicle result as either the assigned vehicle or one of the
 * nearby vehicles.
 */
package com.briratro.reveal.driver.vehicles;

public enum FoundVehicleType {

    ASSIGNED_VEHICLE,
    NEARBY_VEHICLES

}
