/*
 * Holds the settings for one server region: its key, API security URL, date and time format
 * strings, and the map center and zoom used as a starting view. Instances are Serializable, so
 * they can be passed whole. equals treats two regions as the same when URL and key match, and
 * getTitle turns the key into a display name.
 */
package com.briratro.reveal.driver.data.local;

import android.content.Context;

import com.briratro.reveal.driver.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Region implements Serializable {

    private String key, apiSecurityURLString, dateFormatString, timeFormatString, dateOnlyFormatString;
    private float zoomLevel;
    private double centerLatitude, centerLongitude;

    public Region(String key, String apiSecurityURLString, String dateFormatString, String timeFormatString, String dateOnlyFormatString, double centerLatitude, double centerLongitude, float zoomLevel) {
        this.key = key;
        this.apiSecurityURLString = apiSecurityURLString;
        this.dateFormatString = dateFormatString;
        this.timeFormatString = timeFormatString;
        this.dateOnlyFormatString = dateOnlyFormatString;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.zoomLevel = zoomLevel;
    }

    public String getKey() {
        return key;
    }

    public String getApiSecurityURLString() {
        return apiSecurityURLString;
    }

    public String getDateFormatString() {
        return dateFormatString;
    }

    public String getTimeFormatString() {
        return timeFormatString;
    }

    public String getDateOnlyFormatString() {
        return dateOnlyFormatString;
    }

    /**
     * Builds a new LatLng on every call from the two stored coordinates.
     */
    public LatLng getCenterLatLng() {
        return new LatLng(centerLatitude, centerLongitude);
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Region) {
            Region region = (Region)o;
            // Only URL and key take part; formats, center and zoom are ignored. This instance's
            // URL and key must be non-null, since equals is called on them directly.
            result =
                    getApiSecurityURLString().equals(region.getApiSecurityURLString())
                            &&
                            getKey().equals(region.getKey());
        }
        return result;
    }

    public String getTitle(Context context) {
        String title = "";
        // A switch on a String throws NullPointerException when key is null. Live regions read
        // localized titles from resources, and test and dev keys get fixed English text. Any other
        // key, for example one in a different case, gives Unknown.
        switch (key) {
            case "US_LIVE":
                title = context.getString(R.string.login_fragment_region_north_america);
                break;
            case "EU_TEST":
                title = "EU Test";
                break;
            case "US_STAGE":
                title = "US Stage";
                break;
            case "AP_LIVE":
                title = context.getString(R.string.login_fragment_region_asia_pacific);
                break;
            case "EU_LIVE":
                title = context.getString(R.string.login_fragment_region_europe);
                break;
            case "US_TEST":
                title = "US Test";
                break;
            case "DEV":
                title = "DEV";
                break;
            default:
                title = "Unknown";

        }
        return title;
    }
}
