/*
 * One stop status that an account defines, listed inside AccountConfiguration: a numeric id, an
 * integer type, a string code and an integer row state. Its toString prints all four fields and
 * puts the code in quotes.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public class StopStatus {

    @Expose private long statusId;
    @Expose private int statusType;
    @Expose private String statusCode;
    @Expose private int objectRowState;

    public long getStatusId() {
        return statusId;
    }

    /**
     * The getter name drops the "status" prefix but returns statusType, the key that Gson reads.
     */
    public int getType() {
        return statusType;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public int getObjectRowState() {
        return objectRowState;
    }

    public StopStatus(long statusId, int statusType, String statusCode, int objectRowState) {
        this.statusId = statusId;
        this.statusType = statusType;
        this.statusCode = statusCode;
        this.objectRowState = objectRowState;
    }

    @Override
    public String toString() {
        return "StopStatus{" +
                "statusId=" + statusId +
                ", statusType=" + statusType +
                ", statusCode='" + statusCode + '\'' +
                ", objectRowState=" + objectRowState +
                '}';
    }
}
