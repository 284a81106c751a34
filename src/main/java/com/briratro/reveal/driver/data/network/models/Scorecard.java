/*
 * A driver's current score array, a benchmark and the previous score array, read from JSON or
 * built directly.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class Scorecard {

    @Expose private double[] scores;
    @Expose private double benchmark;
    @Expose private double[] previousScores;

    /**
     * Leaves both arrays null and the benchmark at 0.
     */
    public Scorecard() {}

    public Scorecard(double[] scores, double benchmark, double[] previousScores) {
        this.scores = scores;
        this.benchmark = benchmark;
        this.previousScores = previousScores;
    }

    public double[] getScores() {
        return scores;
    }

    public double[] getPreviousScores() {
        return previousScores;
    }

    public double getBenchmark() {
        return benchmark;
    }

    /**
     * Arrays.toString prints the array contents, or "null" for a missing array, instead of the
     * array's identity hash.
     */
    @Override
    public String toString() {
        return "Scorecard{" +
                "scores=" + Arrays.toString(scores) +
                ", benchmark=" + benchmark +
                ", previousScores=" + Arrays.toString(previousScores) +
                '}';
    }
}
