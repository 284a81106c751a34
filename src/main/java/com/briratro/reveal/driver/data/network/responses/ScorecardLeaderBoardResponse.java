/*
 * Holds a leaderboard of drivers for one metric type, plus a driver id, as decoded from a
 * response, with a getter for each field.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.LeaderboardDriver;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ScorecardLeaderBoardResponse {
    @Expose
    private long driverId;

    @Expose
    private List<LeaderboardDriver> leaderBoardDrivers;

    @Expose
    private int metricType;

    public List<LeaderboardDriver> getLeaderBoardDrivers() {
        return leaderBoardDrivers;
    }

    public long getDriverId() {
        return driverId;
    }

    public int getMetricType() {
        return metricType;
    }

    /**
     * Labels itself LeaderBoardResponse in log output and lists the drivers last, after the two
     * numeric fields.
     */
    @Override
    public String toString() {
        return "LeaderBoardResponse{" +
                "driverId=" + driverId +
                ", metricType=" + metricType +
                ", leaderBoardDrivers=" + leaderBoardDrivers +
                '}';
    }
}
