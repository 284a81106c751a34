/*
 * A vehicle with its position that also records the UTC time its assignment started.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class AssignedVehicle extends LocatableVehicle {

    @Expose private DateTime assignmentStartDateUtc;

    public DateTime getAssignmentDate() {
        return assignmentStartDateUtc;
    }

}
