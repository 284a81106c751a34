package com.briratro.reveal.driver.util.cache;

/**
 * Identifies one stop marker bitmap: the stop's local order (also the key of the map fragment's
 * marker map and the number drawn on the pin), the pin drawable, the map mode and the stop's
 * date status (the compareDateOnly result, -1 for past due).
 */
public class StopMarkerCacheKey {

    private final long id;
    private final int markerResId;
    private final boolean mapSatellite;
    private final int status;

    public StopMarkerCacheKey(long id, int markerResId, boolean mapSatellite, int status) {
        this.id = id;
        this.markerResId = markerResId;
        this.mapSatellite = mapSatellite;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public int getMarkerResId() {
        return markerResId;
    }

    public boolean isMapSatellite() {
        return mapSatellite;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StopMarkerCacheKey)) {
            return false;
        }
        StopMarkerCacheKey other = (StopMarkerCacheKey) o;
        return id == other.id && markerResId == other.markerResId
                && mapSatellite == other.mapSatellite && status == other.status;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + markerResId;
        result = 31 * result + (mapSatellite ? 1 : 0);
        result = 31 * result + status;
        return result;
    }

    @Override
    public String toString() {
        return "StopMarkerCacheKey{" + id + ", " + markerResId + ", " + mapSatellite + ", " + status + "}";
    }
}
