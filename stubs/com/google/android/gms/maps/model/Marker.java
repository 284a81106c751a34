// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, whose real classes run
// only inside Google Play services on a device): a marker on a GoogleMap stand-in, made by
// GoogleMap.addMarker from MarkerOptions.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final Runnable onChange;
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final BitmapDescriptor icon;
    private boolean visible;

    /** owner is the map's marker list the marker leaves on remove; onChange redraws the map. */
    public Marker(List<Marker> owner, MarkerOptions options, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        this.position = options.getPosition();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        if (owner.remove(this)) {
            onChange.run();
        }
    }
}
