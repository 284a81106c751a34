/*
 * Supplies one current device location to a caller on a background thread. It reuses a fix up to
 * 60 seconds old; otherwise it requests network and GPS updates on the main looper. getLocation
 * resets the per-request state, then refreshLocation posts the update request, starts a
 * WaitForLocation thread and blocks on a latch that thread counts down. onLocationChanged filters
 * out stale and (0,0) fixes, keeps the most accurate one, caches it and wakes the waiter through
 * aLock. Weakly held listeners are told on the main thread when location services are off or no
 * fix arrived in time.
 */
package com.briratro.reveal.driver.vehicles;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.util.DateUtils;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.permissions.PermissionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;

/**
 * Registered with LocationManager as the update callback itself, so removeUpdates(this) stops
 * every request made by refreshLocation.
 */
public class VehicleLocationManager implements android.location.LocationListener {

    /**
     * How long a cached fix is reused by getLocation, counted from when it was received here.
     */
    private static final int LOCATION_CACHE_TIMEOUT_IN_SECONDS = 60;
    /**
     * onLocationChanged drops a delivered fix whose own timestamp is more than 60000 ms old, e.g.
     * one stamped 75 s ago.
     */
    private static final int LOCATION_CACHE_IGNORE_IN_SECONDS = 60;

    /**
     * Both providers use this one-minute minimum interval; with a zero minimum distance, lack of
     * movement never holds back an update.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 min
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // meters
    private static final long WAIT_FOR_LOCATION_TIMEOUT = 20000; // milliseconds

    private Context context;
    private LocationManager locationManager;
    private DateTime lastLocationFoundAt;
    /**
     * How long WaitForLocation waits for a first fix, in milliseconds; Object.wait treats 0 as no
     * limit.
     */
    private long timeout = WAIT_FOR_LOCATION_TIMEOUT;
    private final Device device;
    /**
     * Set true only for a fix that passed the age and (0,0) checks; WaitForLocation reads it to
     * decide whether to report onLocationNotObtained.
     */
    private boolean locationObtained;
    private Runnable requestLocationRunnable;
    /**
     * Provider requests, removals and listener callbacks are posted here so they run on the main
     * looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Monitor for the handoff between onLocationChanged and the waiting thread.
     */
    private final Object aLock = new Object();
    /**
     * Weak references keep this manager from holding listeners alive; cleared references are
     * skipped when notifying.
     */
    private final List<WeakReference<LocationListener>> listeners = new ArrayList<WeakReference<LocationListener>>();
    private Location bestEffortAtLocation;
    /**
     * Volatile because it is written by the caller and waiter threads and read by
     * isWaitingForLocation from any thread.
     */
    private volatile boolean waitForLocation = false;
    private Location lastLocation;
    private CountDownLatch latch;
    private Thread waiter;

    public interface LocationListener {
        void onLocationNotObtained();

        void onLocationServicesNotEnabled();

    }

    public VehicleLocationManager(Context context, Device device) {
        this.context = context;
        this.device = device;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Shares the instance lock with getLocation, so a new timeout waits until any request in
     * progress returns and applies to the next one.
     */
    public synchronized void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void defaultTimeout() {
        this.timeout = WAIT_FOR_LOCATION_TIMEOUT;
    }

    /**
     * Returns null when no usable fix arrived within the timeout, when location services or both
     * providers are off, or when permission is missing. Holds the instance lock for the whole
     * wait, so concurrent callers run one at a time.
     */
    public synchronized Location getLocation() {
        Logger.d("LocationManager.getDriverLocation(): called from thread: %s", Thread.currentThread());

        // Blocking the main thread here would deadlock, since the update request and every
        // location callback are posted to the main looper.
        if ((Looper.myLooper() != null) && (Looper.getMainLooper().equals(Looper.myLooper()))) {
            throw new IllegalStateException("LocationManager.getDriverLocation() must not be called on the ui thread");
        }

        if (requestLocationRunnable != null) {
            handler.removeCallbacks(requestLocationRunnable);
        }

        // Cleared so the first usable fix of this request always wins the accuracy comparison in
        // onLocationChanged.
        bestEffortAtLocation = null;
        locationObtained = false;
        waitForLocation = false;

        if (lastLocation == null || lastLocationFoundAt == null) {
            refreshLocation();
        } else {
            long millisSinceLastLocationFound = (DateUtils.getCurrentDateTimeUtc().getMillis() - lastLocationFoundAt.getMillis());
            int thresholdMillis = LOCATION_CACHE_TIMEOUT_IN_SECONDS * 1000;

            // A fix cached 45 s ago (45000 < 60000) is returned without contacting providers; one
            // cached 61 s ago triggers a refresh.
            if (millisSinceLastLocationFound < thresholdMillis) {
                Logger.d("LocationManager.getDriverLocation(): returning CACHED: %s", lastLocation);
                return lastLocation;
            } else {
                Logger.d("LocationManager.getDriverLocation(): CACHED location expired, requesting fresh location");
                refreshLocation();
            }
        }

        Logger.d("LocationManager.getDriverLocation(): returning: %s", bestEffortAtLocation);
        return bestEffortAtLocation;
    }

    public void addListener(LocationListener listener) {
        Logger.d("LocationManager: added listener: %s", listener);
        synchronized (listeners) {
            // the list holds weak references, so compare the referenced listeners
            boolean alreadyAdded = false;
            // Compared by identity, so adding the same listener twice keeps a single entry.
            for (WeakReference<LocationListener> listenerRef : listeners) {
                if (listenerRef != null && listenerRef.get() == listener) {
                    alreadyAdded = true;
                    break;
                }
            }
            if (!alreadyAdded) {
                listeners.add(new WeakReference<LocationListener>(listener));
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.d("LocationManager.onLocationChanged(): got location: %s", location);

        if (location == null) {
            locationObtained = false;
            return;
        }

        // Age of the fix from its own timestamp; Location.getTime() is UTC epoch milliseconds,
        // like getMillis().
        long millisSinceLocationFound = (DateUtils.getCurrentDateTimeUtc().getMillis() - location.getTime());
        int thresholdMillis = LOCATION_CACHE_IGNORE_IN_SECONDS * 1000;
        if (millisSinceLocationFound > thresholdMillis) {
            return;
        }

        // A fix at exactly latitude 0 and longitude 0 is ignored, and updates keep running.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            return;
        }

        // The first usable fix ends both provider subscriptions.
        locationManager.removeUpdates(this);
        // Set after the age and (0,0) checks, so only a usable fix counts as obtained.
        locationObtained = true;

        // A smaller getAccuracy() is a tighter radius in meters: a 12 m fix replaces a 30 m best
        // effort, a 50 m one does not.
        if (bestEffortAtLocation == null || bestEffortAtLocation.getAccuracy() > location.getAccuracy()) {
            bestEffortAtLocation = location;
            locationChanged();
        }

        // Wakes WaitForLocation if it is inside aLock.wait, ending the wait before the timeout.
        synchronized (aLock) {
            aLock.notifyAll();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // do nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // do nothing
    }

    /**
     * Removes only the first entry referring to this exact listener object.
     */
    public void removeListener(LocationListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<LocationListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<LocationListener> listenerRef = iterator.next();
                if (listenerRef != null && listenerRef.get() == listener) {
                    iterator.remove();
                    Logger.d("LocationManager: removed listener: %s", listener);
                    break;
                }
            }
        }
    }

    public boolean isWaitingForLocation() {
        return waitForLocation;
    }

    private void refreshLocation() {
        Logger.v("LocationManager: refreshLocation()");
         boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (device.locationServicesEnabled() && (isGPSEnabled || isNetworkEnabled)) {
            requestLocationRunnable = new Runnable() {
                @Override
                public void run() {
                    // Updates are requested only if coarse or fine permission is granted;
                    // otherwise the permission check runs, no fix arrives and the waiter runs out
                    // its timeout.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper permissionHelper = new PermissionHelper();
                        permissionHelper.performPermissionCheck(context);
                    } else {
                        // Provider flags were captured before posting, so a provider enabled in
                        // the meantime is not requested this round.
                        if (isNetworkEnabled) {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, VehicleLocationManager.this);
                        }

                        if (isGPSEnabled) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, VehicleLocationManager.this);
                        }

                    }

                }
            };

            // Set before the waiter starts so its loop runs its single pass.
            waitForLocation = true;
            handler.post(requestLocationRunnable);

            // block until WaitForLocation has finished waiting for onLocationChanged
            latch = new CountDownLatch(1);
            // The latch must be assigned before this call, because WaitForLocation copies the
            // field into doneLatch when it is constructed.
            waitForLocation();

            // On interrupt the request is cancelled: any fix found is cached or listeners are told
            // none came, the waiter is stopped and the caller's interrupt flag is restored.
            try {
                latch.await();
            } catch (InterruptedException e) {
                waitForLocation = false;
                locationChanged();
                waiter.interrupt();
                Thread.currentThread().interrupt();
            }
            // Removal is posted to the main looper, where updates were requested; this also ends
            // updates when the wait timed out without a fix.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(VehicleLocationManager.this);
                }
            });
        } else {
            Logger.d("VehicleLocationManager %s", "device location not enabled");
            // Clearing the cache makes the next getLocation check the providers again instead of
            // returning an old fix.
            lastLocation = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d("VehicleLocationManager %s", "device location not enabled");
                    synchronized (listeners) {
                        for (WeakReference<LocationListener> listener : listeners) {
                            if (listener != null && listener.get() != null) {
                                listener.get().onLocationServicesNotEnabled();
                                Logger.d("VehicleLocationManager %s", "device location not enabled - NOTIFY LISTENERS");
                            }
                        }
                    }
                }
            });
        }
    }

    private void waitForLocation() {
        waiter = new WaitForLocation();
        waiter.start();
    }

    /**
     * Stamps the cache with the current time, not the fix time, so the 60 s reuse window starts
     * when the fix is received.
     */
    private void locationChanged() {
        if (bestEffortAtLocation != null) {
            lastLocation = bestEffortAtLocation;
            lastLocationFoundAt = DateUtils.getCurrentDateTimeUtc();
        }

        if (bestEffortAtLocation == null) {
            notifyListenersLocationNotObtained();
        }
    }

    private void notifyListenersLocationNotObtained() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (WeakReference<LocationListener> listener : listeners) {
                        if (listener != null && listener.get() != null) {
                            listener.get().onLocationNotObtained();
                        }
                    }
                }
            }
        });
    }

    private final class WaitForLocation extends Thread {
        /**
         * Captured at construction, so a later refresh replacing the latch field does not change
         * which latch this thread releases.
         */
        private final CountDownLatch doneLatch = latch;

        @Override
        public void run() {
            Logger.d("LocationManager: start waiting for location...");
            long start = System.currentTimeMillis();

            // The flag is cleared after one pass, so the loop runs at most once; an interrupt
            // leaves it early.
            while (waitForLocation) {
                try {
                    synchronized (aLock) {
                        // Skipping the wait when a fix already exists covers a notifyAll that
                        // happened before this thread took aLock.
                        if (bestEffortAtLocation == null) {
                            aLock.wait(timeout);
                        }
                    }

                    waitForLocation = false;
                } catch (InterruptedException e) {
                    break;
                }
            }

            long finish = System.currentTimeMillis();
            long diff = finish - start;
            Logger.d("LocationManager: finished waiting for location (%dms)", diff);
            // Reports failure once the wait ends without a usable fix, whether by timeout or
            // interrupt.
            if (!locationObtained) {
                notifyListenersLocationNotObtained();
            }
            // Releases the caller blocked in refreshLocation.
            doneLatch.countDown();
        }
    }
}
