/*
 * Stores a vehicle that belongs to an account, adding the account link and a row state to the id,
 * label and VIN kept by BaseVehicle. The three constructors build a vehicle from plain values,
 * from a nearby vehicle (marked INACTIVE) or from a network response (with an account that holds
 * only its id). Two vehicles are equal when their ids are equal, and VehicleComparator sorts by
 * label without regard to case.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.VehicleDao;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;

@DatabaseTable(daoClass = VehicleDao.class, tableName = "vehicle")
public class Vehicle extends BaseVehicle {

    /**
     * The column cannot be null, so the account must be set before insert; the constructor taking
     * a label and VIN leaves it unset.
     */
    @DatabaseField(canBeNull = false, columnName = "accountId",
            foreign = true, foreignAutoRefresh = true)
    private Account account;

    @DatabaseField
    protected ObjectRowState objectRowState;

    @SuppressWarnings("unused")
    public Vehicle() {
        super();
    }

    public Vehicle(Long vehicleId, String label, ObjectRowState state, String vin) {
        super(vehicleId, label, vin);
        this.objectRowState = state;
    }

    public Vehicle(NearbyVehicle nearbyVehicle, Account account) {
        super(nearbyVehicle.getId(), nearbyVehicle.getLabel(), nearbyVehicle.getVin());
        // A vehicle made from a nearby vehicle always starts INACTIVE.
        this.objectRowState = ObjectRowState.INACTIVE;
        this.account = account;
    }

    public Vehicle(com.briratro.reveal.driver.data.network.models.Vehicle vehicleResponse) {
        super(vehicleResponse.getVehicleId(), vehicleResponse.getLabel(), vehicleResponse.getVin());
        this.objectRowState = ObjectRowState.fromValue(vehicleResponse.getObjectRowState());
        // The Account holds only the id, which is all the accountId foreign-key column stores.
        this.account = new Account(Long.valueOf(vehicleResponse.getAccountId()));
    }

    @Override
    public boolean equals(Object vehicle) {
        if (this == vehicle) {
            return true;
        }
        if (!(vehicle instanceof Vehicle)) {
            return false;
        }
        // Only the ids are compared; the label, VIN, account and state play no part.
        return this.getId().equals(((Vehicle) vehicle).getId());
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public ObjectRowState getObjectRowState() {
        return objectRowState;
    }

    public void setObjectRowState(ObjectRowState objectRowState) {
        this.objectRowState = objectRowState;
    }

    @Override
    public String toString() {
        return "Vehicle{" +
                "id=" + getId() +
                ", account='" + account + '\'' +
                ", label='" + getLabel() + '\'' +
                ", objectRowState=" + objectRowState +
                '}';
    }

    public static class VehicleComparator implements Comparator<Vehicle> {
        @Override
        public int compare(Vehicle v1, Vehicle v2) {
            // Labels that differ only in case, such as "van 2" and "Van 2", compare as equal.
            return v1.getLabel().compareToIgnoreCase(v2.getLabel());
        }
    }
}
