// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services,
// whose real classes run only inside Google Play services on a device): hands on to Android's own
// LocationManager, choosing the provider from the request's priority.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of all providers; the task's result is null when none has one. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return new Task<>(best);
    }

    /** Each fix of the chosen provider reaches the callback on the given looper. */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                       Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        locationManager.requestLocationUpdates(providerFor(request.getPriority()),
                request.getFastestInterval(), 0f, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /** GPS for high accuracy, the network for balanced and low power, passive otherwise. */
    private String providerFor(int priority) {
        String wanted;
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                wanted = LocationManager.GPS_PROVIDER;
                break;
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
            case LocationRequest.PRIORITY_LOW_POWER:
                wanted = LocationManager.NETWORK_PROVIDER;
                break;
            default:
                wanted = LocationManager.PASSIVE_PROVIDER;
                break;
        }
        if (locationManager.getAllProviders().contains(wanted) && locationManager.isProviderEnabled(wanted)) {
            return wanted;
        }
        // An enabled provider of another kind still gives fixes; passive takes what others get.
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return provider;
            }
        }
        return LocationManager.PASSIVE_PROVIDER;
    }
}
