/*
 * Caches one scorecard for a driver and metric type, flagged as hero or not, with current scores,
 * previous scores and a benchmark. lastupdated is stamped when an instance is built, and the age
 * methods measure from it so callers can judge whether the cache is stale. Instances are built
 * from a network Scorecard and turned back into one by getScorecard. updateValues copies the data
 * of a newer instance onto an existing row, so that row keeps its id.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.DoubleArrayPersister;
import com.briratro.reveal.driver.data.db.dao.ScorecardMetricDao;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.models.Scorecard;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;

@DatabaseTable(tableName = "scorecard_metric", daoClass = ScorecardMetricDao.class)
public class ScorecardMetric extends LocalBaseModel {

    /**
     * driverId, metricType and is_hero form one unique combination, so each driver can have at
     * most one hero row and one non-hero row per metric type.
     */
    @DatabaseField(columnName = "driverId", foreign = true, canBeNull = false,
            foreignAutoRefresh = true, foreignAutoCreate = true, uniqueCombo = true)
    private Driver driver;

    @DatabaseField(columnName = "metricType", canBeNull = false, uniqueCombo = true)
    private MetricType metricType;

    @DatabaseField(columnName = "is_hero", canBeNull = false, uniqueCombo = true)
    private boolean isHero;

    @DatabaseField(columnName = "scores", persisterClass = DoubleArrayPersister.class)
    private double[] scores;

    @DatabaseField(columnName = "previous_scores", persisterClass = DoubleArrayPersister.class)
    private double[] previousScores;

    @DatabaseField(columnName = "benchmark")
    private double benchmark;

    @DatabaseField(columnName = "lastupdated")
    private DateTime lastupdated;

    @SuppressWarnings("unused")
    public ScorecardMetric() {
        super();
    }

    public ScorecardMetric(Driver driver, Scorecard scorecard, MetricType metricType, boolean isHero) {
        // Takes both score arrays and the benchmark directly from the network Scorecard.
        this(driver, metricType, isHero, scorecard.getScores(), scorecard.getPreviousScores(), scorecard.getBenchmark());
    }

    public ScorecardMetric(Driver driver, MetricType metricType, boolean isHero,
            double[] scores, double[] previousScores, double benchmark) {

        super();

        this.driver = driver;
        this.metricType = metricType;
        this.isHero = isHero;
        this.scores = scores;
        this.previousScores = previousScores;
        this.benchmark = benchmark;
        // The timestamp is set at construction, so a freshly built metric has an age of 0 until it
        // is compared again later.
        this.lastupdated = DateTime.now();
    }

    public Driver getDriver() {
        return driver;
    }

    public DateTime getLastUpdated() {
        return lastupdated;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public boolean isHero() {
        return isHero;
    }

    public double[] getScores() {
        return this.scores;
    }

    public double[] getPreviousScores() {
        return this.previousScores;
    }

    public double getBenchmark() {
        return this.benchmark;
    }

    public int getAgeInHours() {
        // Counts whole hours and drops the remainder, so an update 89 minutes ago gives 1.
        return Hours.hoursBetween(this.lastupdated, DateTime.now()).getHours();
    }

    public int getAgeInMinutes() {
        return Minutes.minutesBetween(this.lastupdated, DateTime.now()).getMinutes();
    }

    public Scorecard getScorecard() {
        // Note the Scorecard constructor order: scores, benchmark, then previous scores.
        return new Scorecard(getScores(), getBenchmark(), getPreviousScores());
    }

    /**
     * Replaces every data field but not the id, so a stored row changed this way can be updated in
     * place. It also takes the other instance's lastupdated, so the age then counts from when that
     * instance was built.
     */
    public void updateValues(ScorecardMetric newValues) {
        driver = newValues.getDriver();
        lastupdated = newValues.getLastUpdated();
        metricType = newValues.getMetricType();
        isHero = newValues.isHero();
        scores = newValues.getScores();
        benchmark = newValues.getBenchmark();
        previousScores = newValues.getPreviousScores();
    }

    @Override
    public String toString() {
        // A missing driver is shown as -1.
        Long driverId = driver == null ? -1 : driver.getId();
        return String.format("ScorecardMetric={ id=%d, driverId=%d, lastupdated=%s, " +
                        "metricType=%s, isHero=%s, benchmark=%f }",
                getId(), driverId, lastupdated.toString(), metricType, isHero, benchmark);
    }
}
