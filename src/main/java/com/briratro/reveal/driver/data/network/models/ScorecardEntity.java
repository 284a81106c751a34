/*
 * One dated scorecard entry: a score array with its benchmark and the Joda DateTime it belongs to.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class ScorecardEntity {

    @Expose private double[] scores;
    @Expose private double benchmark;
    @Expose private DateTime date;

    public DateTime getDate() {
        return date;
    }
    /**
     * Returns the array itself, so writes into it change this entry.
     */
    public double[] getScores() {
        return scores;
    }
    public double getBenchmark() {
        return benchmark;
    }

    public ScorecardEntity(double[] scores, double benchmark, DateTime date) {
        this.scores = scores;
        this.benchmark = benchmark;
        this.date = date;

    }

}
