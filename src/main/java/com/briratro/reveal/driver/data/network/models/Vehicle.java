/*
 * A vehicle tied to an account, adding the account id and an integer row state to the base id,
 * label and VIN.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public class Vehicle extends ReferenceVehicle {

    @Expose private long accountId;
    @Expose private int objectRowState;

    public long getAccountId() {
        return accountId;
    }

    public int getObjectRowState() {
        return objectRowState;
    }
}
