/*
 * Empty class with no data, so only its type distinguishes it.
 */
package com.briratro.reveal.driver.eventbus.vehicle;

public class GetAssignedVehicleEvent {
}
