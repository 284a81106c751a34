/*
 * Deprecated model of a stop that Gson fills from JSON and ORMLite stores in the stop table, with
 * schedule, address, coordinates, priority, order and a foreign StopStatus. Fields marked @Expose
 * but lacking @DatabaseField are read from JSON only and never stored. Integer codes are turned
 * into enums when read, and getId falls back to the JSON stopId, so a stop parsed from JSON gets
 * its id from stopId.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.StopDao;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.Priority;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = StopDao.class, tableName = "stop")
@Deprecated
public class Stop extends RemoteBaseModel {

    @Expose
    @DatabaseField(columnName = "clientStopId")
    private String clientStopId;

    /**
     * Read from the JSON key status but has no column, so it is never stored, and no getter reads
     * it.
     */
    @Expose
    @SerializedName("status")
    private long placehoderStatus;

    @DatabaseField(columnName = "driverId", index = true)
    private long driverId;

    /**
     * JSON-only identifier; getId copies it into the row id the first time that id is still 0.
     */
    @Expose
    private long stopId;

    @Expose
    @DatabaseField(columnName = "scheduledDateUTC")
    private DateTime scheduledDateUTC;

    @Expose
    @DatabaseField
    private int priority;

    @Expose
    @DatabaseField
    private String description;

    @Expose
    @DatabaseField(columnName = "latitude")
    private double latitude;

    @Expose
    @DatabaseField(columnName = "longitude")
    private double longitude;

    @Expose
    @DatabaseField
    private String addressLine1;

    @Expose
    @DatabaseField
    private String addressLine2;

    @Expose
    @DatabaseField
    private String city;

    @Expose
    @DatabaseField
    private String state;

    @Expose
    @DatabaseField
    private String country;

    @Expose
    @DatabaseField
    private String zipCode;

    @Expose
    @DatabaseField(columnName = "objectRowState")
    private int objectRowState;

    /**
     * Stored as the status row's id in stopStatusId; foreignAutoRefresh loads the full StopStatus
     * whenever a Stop is read.
     */
    @DatabaseField(columnName = "stopStatusId", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private StopStatus stopStatus;

    @Expose
    @DatabaseField(columnName = "statusDateUtc")
    private DateTime statusDateUtc;

    @Expose
    @DatabaseField(columnName = "order")
    private long order;

    @Expose
    private long localOrder;

    /**
     * Lazily adopts stopId as the id: with id 0 and stopId 42, the first call sets the id to 42,
     * and every later call returns 42 without looking at stopId again.
     */
    @Override
    public Long getId() {
        // Falls back to stopId when no id has been set yet.
        if (super.getId() == 0) {
            super.setId(stopId);
        }
        return super.getId();
    }

    public long getDriverId() {
        return driverId;
    }

    public Priority getPriority() {
        return Priority.fromValue(priority);
    }

    public DateTime getScheduledDateUTC() {
        return scheduledDateUTC;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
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
        return zipCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public StopStatus getStopStatus() {
        return stopStatus;
    }

    public String getClientStopId() {
        return clientStopId;
    }

    /**
     * Linear scan of ObjectRowState for the stored code; a code that matches no constant yields
     * NONE instead of throwing.
     */
    public ObjectRowState getObjectRowState() {
        for (ObjectRowState state : ObjectRowState.values()) {
            if (state.getValue() == objectRowState) {
                return state;
            }
        }
        return ObjectRowState.NONE;
    }

    public DateTime getStatusDateUtc() {
        return statusDateUtc;
    }

    public long getOrder() {
        return order;
    }

    public long getLocalOrder() {
        return localOrder;
    }

}
