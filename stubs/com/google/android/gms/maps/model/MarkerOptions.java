// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, whose real classes
// run only inside Google Play services on a device): what a marker is made from: position, anchor
// (fractions of the icon, default bottom centre), icon and visibility.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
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

    public boolean isVisible() {
        return visible;
    }
}
