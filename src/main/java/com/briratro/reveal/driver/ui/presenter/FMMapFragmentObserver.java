/*
 * Callbacks for a map screen, in two groups. The first drives the option menu, full-screen mode,
 * the stop markers, the satellite and traffic layers, and centring on a given location. The second
 * receives events raised by the map itself: clicks, long clicks, camera moves, marker clicks,
 * marker drags and changes in the user's location.
 */
package com.briratro.reveal.driver.ui.presenter;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public interface FMMapFragmentObserver {

    void closeMapOptionMenu(boolean cancelOperations);

    void toggleFullScreen();

    void showStops();

    void showOrHideStops();

    void showAllStops();

    void showOrHideSatellite();

    void showOrHideTraffic();

    void showOptionMenu();

    void showMyLocation(Location location, boolean animateCamera);


    void onMapViewClick(LatLng latLng);

    void onMapViewLongClick(LatLng latLng);

    void onMapCameraChange(CameraPosition cameraPosition);

    void onMapMarkerClick(Marker marker);

    void onMapMarkerDrag(Marker marker);

    void onMapMyLocationChange(Location location);
}
