// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services, not
// served); FusedLocationProviderClient calls it with each batch of fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
