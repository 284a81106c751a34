/*
 * Holds an account's settings as read from JSON by Gson: its id, whether a vehicle limit is
 * exceeded, the stop statuses the account uses and its feature switches. Each field carries
 * @Expose, so it is included when Gson is built to honor that annotation, and under Gson's default
 * naming the JSON keys are the field names, not the getter names.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AccountConfiguration {

    @Expose private long accountId;
    @Expose private boolean vehicleLimitExceeded;
    @Expose ArrayList<StopStatus> stopStatus;
    @Expose ArrayList<AccountFeature> featureControl;

    public long getAccountId() {
        return accountId;
    }

    public boolean isVehicleLimitExceeded() {
        return vehicleLimitExceeded;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object; it
     * stays null when the JSON had no such key.
     */
    public ArrayList<StopStatus> getStopStatuses() {
        return stopStatus;
    }

    public ArrayList<AccountFeature> getAccountFeatures() {
        return featureControl;
    }

    public AccountConfiguration(long accountId, boolean vehicleLimitExceeded,
                                ArrayList<StopStatus> stopStatus, ArrayList<AccountFeature> featureControlList) {
        this.accountId = accountId;
        this.vehicleLimitExceeded = vehicleLimitExceeded;
        this.stopStatus = stopStatus;
        this.featureControl = featureControlList;

    }

    @Override
    public String toString() {
        return "AccountConfiguration{" +
                "accountId=" + accountId +
                ", vehicleLimitExceeded=" + vehicleLimitExceeded +
                ", stopStatus=" + stopStatus +
                ", featureControl=" + featureControl +
                '}';
    }
}
