// Stand-in for com.google.android.gms.location.LocationServices (Google Play services, whose real
// classes run only inside Google Play services on a device).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
