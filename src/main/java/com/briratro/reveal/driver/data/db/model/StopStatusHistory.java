/*
 * Records, on the device, that a stop reached a given status at a given time for a given driver,
 * and takes part in synchronization through the Synchronizable interface. The retry count and sync
 * status come from the base class. For the sync process, getObjectId exposes the local row id and
 * getDriverId exposes the driver's id. When the nested Serializer is registered with Gson, each
 * record is sent as the network request form of a stop status history.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.StopStatusHistoryDao;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = StopStatusHistoryDao.class, tableName = "stop_status_history")
public class StopStatusHistory extends LocalBaseModel implements Synchronizable {

    /**
     * The stop, status and driver links are foreign keys that ORMLite fills in with their rows
     * when this record is read.
     */
    @DatabaseField(columnName = "stopId",
            foreign = true, foreignAutoRefresh = true)
    private Stop stop;

    @DatabaseField(columnName = "stopStatusId",
            foreign = true, foreignAutoRefresh = true)
    private StopStatus stopStatus;

    /**
     * Holds whatever DateTime it is given; the column name is the only thing that marks it as UTC.
     */
    @DatabaseField(columnName = "statusDateUTC")
    private DateTime statusDateUtc;

    @DatabaseField(columnName = "driverId",
            foreign = true, foreignAutoRefresh = true)
    private Driver driver;

    @SuppressWarnings("unused")
    public StopStatusHistory() {
        super();
    }

    public StopStatusHistory(Stop stop, StopStatus stopStatus, DateTime statusDateUtc, Driver driver) {
        super();
        this.stop = stop;
        this.stopStatus = stopStatus;
        this.statusDateUtc = statusDateUtc;
        this.driver = driver;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public StopStatus getStopStatus() {
        return stopStatus;
    }

    public void setStopStatus(StopStatus stopStatus) {
        this.stopStatus = stopStatus;
    }

    public DateTime getStatusDateUtc() {
        return statusDateUtc;
    }

    public void setStatusDateUtc(DateTime statusDateUtc) {
        this.statusDateUtc = statusDateUtc;
    }

    @Override
    public String toString() {
        return "StopStatusHistory{" +
                "id=" + this.getId() +
                ", stop=" + stop +
                ", stopStatus=" + stopStatus +
                ", statusDateUtc=" + statusDateUtc +
                ", driver=" + driver +
                ", retryCount=" + this.getRetryCount() +
                ", syncStatus=" + this.getSyncStatus() +
                '}';
    }

    @Override
    public void setRetryCount(int retryCount) {
        super.setRetryCount(retryCount);
    }

    @Override
    public long getDriverId() {
        // Returns 0 when no driver is linked.
        if (this.getDriver() != null) {
            return this.getDriver().getId();
        }
        return 0;
    }

    @Override
    public Long getObjectId() {
        // The id used for syncing is this record's local row id.
        return this.getId();
    }

    public final static class Serializer implements JsonSerializer<StopStatusHistory> {
        @Override
        public JsonElement serialize(StopStatusHistory src, Type typeOfSrc, JsonSerializationContext context) {
            // Wraps the record in its request model and lets the Gson context serialize that
            // object instead of this one.
            return context.serialize(new com.briratro.reveal.driver.data.network.requests.StopStatusHistory(src));
        }
    }

}
