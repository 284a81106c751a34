/*
 * Exposes the list of stops decoded from a response; it is null when the payload omits the stops
 * field.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.Stop;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class StopsResponse {
    @Expose
    private ArrayList<Stop> stops;

    public ArrayList<Stop> getStops() {
        return stops;
    }
}
