// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, whose real classes run
// only inside Google Play services on a device): one camera move made by CameraUpdateFactory,
// applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int LAT_LNG_ZOOM = 0;
    static final int LAT_LNG_BOUNDS = 1;
    static final int ZOOM_TO = 2;
    static final int ZOOM_BY = 3;

    final int kind;
    final LatLng latLng;
    final LatLngBounds bounds;
    final float zoom;
    final int padding;

    CameraUpdate(int kind, LatLng latLng, LatLngBounds bounds, float zoom, int padding) {
        this.kind = kind;
        this.latLng = latLng;
        this.bounds = bounds;
        this.zoom = zoom;
        this.padding = padding;
    }
}
