// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK, whose real classes
// run only inside Google Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraUpdate.LAT_LNG_ZOOM, latLng, null, zoom, 0);
    }

    /** Fits the bounds into the map view, keeping padding pixels free at each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.LAT_LNG_BOUNDS, null, bounds, 0f, padding);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(CameraUpdate.ZOOM_TO, null, null, zoom, 0);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(CameraUpdate.ZOOM_BY, null, null, -1f, 0);
    }
}
