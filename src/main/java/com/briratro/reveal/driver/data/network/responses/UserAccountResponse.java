package com.briratro.reveal.driver.data.network.responses;

import com.google.gson.annotations.Expose;

/**
 * Body of GET /v1/useraccount/{id}. Absent numbers read as 0 and absent text as null.
 */
public class UserAccountResponse {

    @Expose
    private String accountUniversalId;

    @Expose
    private long accountRegionId;

    @Expose
    private String username;

    public String getAccountUniversalId() {
        return accountUniversalId;
    }

    public long getAccountRegionId() {
        return accountRegionId;
    }

    public String getUsername() {
        return username;
    }
}
