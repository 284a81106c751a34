/*
 * Flattens an assignment into the four values sent in a request body: account, driver and vehicle
 * ids plus the assignment time. The values come either from a database model or are passed in
 * directly, and Gson reads them from fields marked with its Expose annotation.
 */
package com.briratro.reveal.driver.data.network.requests;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class Assignment {
    @Expose
    private long accountId;

    @Expose private long driverId;

    @Expose private long vehicleId;

    @Expose private DateTime assignmentDateUtc;

    /**
     * Reads each id through the model's nested account, driver and vehicle, so all three must be
     * non-null.
     */
    public Assignment(com.briratro.reveal.driver.data.db.model.Assignment assignment) {
        this.accountId = assignment.getAccount().getId();
        this.driverId = assignment.getDriver().getId();
        this.vehicleId = assignment.getVehicle().getId();
        this.assignmentDateUtc = assignment.getAssignmentDateUtc();
    }

    public Assignment(final long accountId,
                      final long driverId,
                      final long vehicleId,
                      final DateTime assignmentDateUtc) {
        this.accountId = accountId;
        this.driverId = driverId;
        this.vehicleId = vehicleId;
        this.assignmentDateUtc = assignmentDateUtc;
    }

}
