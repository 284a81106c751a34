/*
 * Converts a stored stop status history record into the values sent over the network, replacing
 * each nested stop, status and driver object with its id.
 */
package com.briratro.reveal.driver.data.network.requests;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class StopStatusHistory {

    @Expose private long stopId;
    @Expose private long stopStatusId;
    @Expose private DateTime statusDateUtc;
    @Expose private long driverId;

    /**
     * getStop, getStopStatus and getDriver must each return non-null here, since their ids are
     * read directly.
     */
    public StopStatusHistory(final com.briratro.reveal.driver.data.db.model.StopStatusHistory stopStatusHistory){
        this.stopId =stopStatusHistory.getStop().getId();
        this.stopStatusId =stopStatusHistory.getStopStatus().getId();
        this.statusDateUtc =stopStatusHistory.getStatusDateUtc();
        this.driverId =stopStatusHistory.getDriver().getId();
    }
}
