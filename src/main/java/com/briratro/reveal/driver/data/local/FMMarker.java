package com.briratro.reveal.driver.data.local;

import com.google.android.gms.maps.model.Marker;

/**
 * This class is a marker for a location on google map. It contains of information required to determine
 * and display the status of the pin on google map.
 */
public class FMMarker {

    /**
     * Pairs a Google Maps marker with a display status. The status is a plain int, and this class
     * puts no range on it.
     */
    private Marker mapMarker;

    private int status;

    public FMMarker(Marker mapMarker, int status) {
        this.mapMarker = mapMarker;
        this.status = status;
    }

    public void setMapMarker(Marker mapMarker) {
        this.mapMarker = mapMarker;
    }

    public Marker getMapMarker() {
        return mapMarker;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
