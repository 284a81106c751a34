/*
 * A stop assigned to a driver in an account, with its order and priority, coordinates, a
 * client-side id, scheduled and status times, an integer status code, a description and a postal
 * address. There is no declared constructor and no setters, so apart from the defaults the values
 * arrive only through reflection such as Gson's; fields missing from the JSON stay 0 or null.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class Stop {

    @Expose private long stopId;
    @Expose private long driverId;
    @Expose private long accountId;
    @Expose private long order;
    @Expose private int priority;
    @Expose private double longitude;
    @Expose private double latitude;
    @Expose private String clientStopId;
    /**
     * Under Gson's default naming the field names are the JSON keys, so the different case of UTC
     * here and in statusDateUtc must match the payload exactly.
     */
    @Expose private DateTime scheduledDateUTC;
    @Expose private DateTime statusDateUtc;
    @Expose private int status;
    @Expose private String description;
    @Expose private String addressLine1;
    @Expose private String addressLine2;
    @Expose private String city;
    @Expose private String state;
    @Expose private String country;
    @Expose private String zipcode;
    @Expose private int objectRowState;

    public long getStopId() {
        return stopId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getDriverId() {
        return driverId;
    }

    public long getOrder() {
        return order;
    }

    public int getPriority() {
        return priority;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns clientStopId, a string id separate from the numeric stopId.
     */
    public String getClientId() {
        return clientStopId;
    }

    public DateTime getScheduledDate() {
        return scheduledDateUTC;
    }

    public DateTime getStatusDate() { return statusDateUtc; }

    public int getStatus() { return status; }

    public String getDescription() {
        return description;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipcode;
    }

    public int getObjectRowState() {
        return objectRowState;
    }
}
