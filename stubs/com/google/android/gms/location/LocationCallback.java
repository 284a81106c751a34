// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services, whose real
// classes run only inside Google Play services on a device); FusedLocationProviderClient calls it
// with each batch of fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
