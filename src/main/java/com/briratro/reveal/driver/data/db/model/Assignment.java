/*
 * Local record that ties a driver and a vehicle to an account from a given start time, and takes
 * part in synchronization through the Synchronizable contract. createAssignment builds one from a
 * NearbyVehicle, and the nested Serializer hands Gson the network request form instead of this
 * entity. ORMLite requires all three foreign references and auto-creates and auto-refreshes each
 * of them.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.AssignmentDao;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = AssignmentDao.class, tableName = "assignment")
public class Assignment extends LocalBaseModel implements Serializable, Synchronizable {

    @DatabaseField(columnName = "accountId", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Account account;

    @DatabaseField(columnName = "driverId", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Driver driver;

    @DatabaseField(columnName = "vehicleId", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Vehicle vehicle;

    /**
     * Nullable column persisted through ORMLite's Joda DATE_TIME type.
     */
    @DatabaseField(columnName = "assignmentDateUtc", canBeNull = true, dataType = DataType.DATE_TIME)
    private DateTime assignmentDateUtc;


    public Assignment() { }

    public Assignment(Account account, Driver driver, Vehicle vehicle, DateTime assignmentDateUtc) {
        this.account = account;
        this.driver = driver;
        this.vehicle = vehicle;
        this.assignmentDateUtc = assignmentDateUtc;
    }

    /**
     * Uses the driver's own account for both the assignment and the new Vehicle built from
     * nearbyVehicle, takes the start date from nearbyVehicle, and marks the result SYNCED before
     * returning it.
     */
    public static Assignment createAssignment(Driver driver, NearbyVehicle nearbyVehicle) {
        Assignment assignment = new Assignment(driver.getAccount(), driver, new Vehicle(nearbyVehicle,
                driver.getAccount()), nearbyVehicle.getAssignmentStartDateUtc());

        assignment.setSyncStatus(SyncStatus.SYNCED);
        return assignment;
    }

    public DateTime getAssignmentDateUtc() {
        return assignmentDateUtc;
    }

    public void setAssignmentDateUtc(DateTime assignmentDateUtc) {
        this.assignmentDateUtc = assignmentDateUtc;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Driver getDriver() {
        return this.driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    /**
     * Account, driver and vehicle are compared with ==, so equality needs the very same instances,
     * while the date is compared with equals; a null date on this side throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object object) {
        boolean retVal = false;

        if (object instanceof Assignment) {
            Assignment assignment = (Assignment) object;
            retVal = this.getAccount() == assignment.getAccount()
                    && this.getDriver() == assignment.getDriver()
                    && this.getVehicle() == assignment.getVehicle()
                    && this.getAssignmentDateUtc().equals(assignment.getAssignmentDateUtc());
        }

        return retVal;
    }

    @Override
    public String toString() {
        return "Assignment{" +
                "id=" + this.getId() +
                ", account=[" + this.getAccount() + "]" +
                ", driver=[" + this.getDriver() + "]" +
                ", vehicle[=" + this.getVehicle() +
                ", assignmentDateUtc=" + this.getAssignmentDateUtc() +
                ", retryCount=" + this.getRetryCount() +
                ", syncStatus=" + this.getSyncStatus() + "}";
    }

    /**
     * Overrides the int variant declared by a supertype and passes the value straight to the
     * superclass.
     */
    @Override
    public void setRetryCount(int retryCount) {
        super.setRetryCount(retryCount);
    }

    /**
     * Gives 0 when no driver is attached, otherwise the driver's id unboxed to a long.
     */
    @Override
    public long getDriverId() {
        long retVal = 0;
        if (getDriver() != null) {
            retVal = getDriver().getId();
        }
        return retVal;
    }

    /**
     * The sync object id is this row's local id.
     */
    @Override
    public Long getObjectId() {
        return getId();
    }


    /**
     * Gson serializer that converts the entity into the network request Assignment and serializes
     * that instead, so the JSON shape follows the request class rather than these fields.
     */
    public static final class Serializer implements JsonSerializer<Assignment> {
        @Override
        public JsonElement serialize(Assignment src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(new com.briratro.reveal.driver.data.network.requests.Assignment
                    (src));
        }
    }

}
