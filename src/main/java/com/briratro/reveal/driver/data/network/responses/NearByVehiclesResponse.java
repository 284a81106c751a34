/*
 * Exposes the vehicle list decoded from a response; the list stays null if the payload had no
 * vehicles field.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.NearbyVehicle2;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class NearByVehiclesResponse {

    @Expose
    private ArrayList<NearbyVehicle2> vehicles;

    public ArrayList<NearbyVehicle2> getVehicles() {
        return vehicles;
    }
}
