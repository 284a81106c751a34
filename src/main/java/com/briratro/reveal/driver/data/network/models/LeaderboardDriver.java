/*
 * One leaderboard row: a driver's position, name and score array, plus a flag marking the row that
 * belongs to the current driver.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public class LeaderboardDriver {

    @Expose private int order;
    @Expose private String name;
    @Expose private double[] scores;
    @Expose private boolean isSelf;

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array itself, so writes into it change this row.
     */
    public double[] getScores() {
        return scores;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public LeaderboardDriver(int order, String name, double[] scores, boolean isSelf) {
        this.order = order;
        this.name = name;
        this.scores = scores;
        this.isSelf = isSelf;
    }
}
