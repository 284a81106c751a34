/*
 * Builds, once in init, a static ordered list of Region entries: four development and test regions
 * first, only when the DEV_REGIONS boolean resource is true, followed by three live regions. Each
 * entry holds a key, a server URL, three date and time format patterns, two coordinates and a
 * float. Regions are found by key, and the driver's stored key is read through PersistentPrefs.
 * The list is null until init runs, so every lookup depends on init having been called first.
 */
package com.briratro.reveal.driver.region;

import android.content.Context;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.PersistentPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps functionality that is region-specific (e.g. en-AU vs. en-US)
 *
 */
public class RegionData {

    /**
     * Null until init and replaced by a fresh list on each init call.
     */
    private static List<Region> regions;

    public static void init(Context context) {
        // Starting from a new list means a repeated init does not add duplicate entries.
        regions = new ArrayList<>();

        // The development and test entries come first so they sit before the live ones in list
        // order.
        if (context.getResources().getBoolean(R.bool.DEV_REGIONS)) {
            regions.add(new Region(
                            "DEV",
                            "http://da.dev.driver-api.example:6556/",
                            "MM/dd/yyyy",
                            "h:mm a",
                            "dd/MM",
                            49.891235,  // canada
                            -97.15369,
                            3.0F)
            );

            regions.add(new Region(
                            "EU_TEST",
                            "http://da.test.eu.driver-api.example:6556/",
                            "dd/MM/yyyy",
                            "HH:mm",
                            "dd/MM",
                            52.469397,  // netherlands
                            5.509644,
                            3.0F)
            );

            regions.add(new Region(
                            "US_TEST",
                            "http://da.test.us.driver-api.example:6556/",
                            "MM/dd/yyyy",
                            "h:mm a",
                            "MM/dd",
                            49.891235, // canada
                            -97.15369,
                            3.0F)
            );

            regions.add(new Region(
                            "US_STAGE",
                            "http://da.stage.us.driver-api.example/",
                            "MM/dd/yyyy",
                            "h:mm a",
                            "MM/dd",
                            49.891235, // canada
                            -97.15369,
                            3.0F)
            );
        }

        // The live regions are added in every build, whatever the resource says.
        regions.add(new Region(
                        "US_LIVE",
                        "https://da.us.driver-api.example/",
                        "MM/dd/yyyy",
                        "h:mm a",
                        "MM/dd",
                        49.891235,  // canada
                        -97.15369,
                        3.0F)
        );

        // Differs from US_LIVE only in its date patterns and coordinates.
        regions.add(new Region(
                        "AP_LIVE",
                        "https://da.us.driver-api.example/",       // points to the US endpoint
                        "dd/MM/yyyy",
                        "h:mm a",
                        "dd/MM",
                        -25.335448,   // middle of australia
                        135.745076,   // middle of australia
                        3.0F)
        );

        regions.add(new Region(
                        "EU_LIVE",
                        "https://da.eu.driver-api.example/",
                        "dd/MM/yyyy",
                        "HH:mm",
                        "dd/MM",
                        52.469397,  // netherlands
                        5.509644,
                        3.0F)
        );
    }

    public static List<Region> getRegions() {
        // Returns the list itself in insertion order, not a copy.
        return regions;
    }

    /**
     * Goes through PersistentPrefs, so both PersistentPrefs.init and RegionData.init must have
     * run.
     */
    public static Region forDriver(DriverData driver) {
        return PersistentPrefs.get().getDriverRegion(driver);
    }

    public static Region forDriver(Long driverId) {
        return PersistentPrefs.get().getDriverRegion(driverId);
    }

    /**
     * Exact, case-sensitive match on the key; a null key matches no entry and drops through to the
     * fallback.
     */
    public static Region getRegionByKey(String key) {
        for (Region r : regions) {
            if (r.getKey().equals(key)) return r;
        }

        //by default if there is no record, fall back to the lowest level US region that this build
        //lists to avoid exception: US_TEST with the development regions, else US_LIVE
        for (Region r : regions) {
            // The first hit wins, and because development regions come before live ones, US_TEST
            // is found before US_LIVE when both exist.
            if (r.getKey().equals("US_TEST") || r.getKey().equals("US_LIVE")) return r;
        }
        return null;
    }

    public static boolean isEuropeanRegion(Region region) {
        // region must be non-null; only these two exact keys count as European.
        return region.getKey().equals("EU_TEST") || region.getKey().equals("EU_LIVE");
    }
}
