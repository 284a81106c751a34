/*
 * Abstract base for vehicle location events: holds one FoundVehicleType, set only by the
 * constructor and read through the getter.
 */
package com.briratro.reveal.driver.eventbus.vehicle.location;

import com.briratro.reveal.driver.vehicles.FoundVehicleType;

public abstract class VehicleLocationEvent {
  private FoundVehicleType foundVehicleType;

  public VehicleLocationEvent(FoundVehicleType foundVehicleType) {
    this.foundVehicleType = foundVehicleType;
  }

  public FoundVehicleType getFoundVehicleType() {
    return foundVehicleType;
  }
}
