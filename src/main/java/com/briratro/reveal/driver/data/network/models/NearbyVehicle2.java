/*
 * A located vehicle seen nearby, adding its account id and the UTC time its ignition came on.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class NearbyVehicle2 extends LocatableVehicle {

    @Expose private long accountId;
    @Expose private DateTime ignitionOnDateUtc;

    public long getAccountId() {
        return accountId;
    }

    public DateTime getIgnitionOnDate() {
        return ignitionOnDateUtc;
    }

}
