// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK, whose real classes
// run only inside Google Play services on a device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
