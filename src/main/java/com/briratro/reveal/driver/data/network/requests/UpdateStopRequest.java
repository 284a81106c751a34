/*
 * Holds a stop's new status id and the UTC time of that status, with a getter and setter for each.
 */
package com.briratro.reveal.driver.data.network.requests;

import com.briratro.reveal.driver.util.json.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class UpdateStopRequest {

    @Expose
    private long status;

    @Expose
    private DateTime statusDateUtc;

    public UpdateStopRequest(long status, DateTime statusDateUtc) {
        this.status = status;
        this.statusDateUtc = statusDateUtc;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public DateTime getStatusDateUtc() {
        return statusDateUtc;
    }

    public void setStatusDateUtc(DateTime statusDateUtc) {
        this.statusDateUtc = statusDateUtc;
    }

    /**
     * Builds a new Gson instance through GsonUtils on every call and returns this object
     * serialized as JSON, so the text follows that Gson setup rather than a hand-built format.
     */
    @Override
    public String toString() {
        final Gson gson = GsonUtils.createGson();
        return gson.toJson(this);
    }

}
