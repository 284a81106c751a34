/*
 * Holds one dated set of scores and a benchmark as a child row of a ScorecardMetricDetail, linked
 * through the scorecardMetricDetailId column. The score array goes through DoubleArrayPersister to
 * fit in a single column. The fields marked @Expose are the ones Gson handles. The Parcelable form
 * carries only date, scores and benchmark, so a copy rebuilt from a parcel has no parent link.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratro.reveal.driver.data.db.DoubleArrayPersister;
import com.briratro.reveal.driver.data.db.dao.ScorecardEntityDao;
import com.briratro.reveal.driver.util.DateUtils;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = ScorecardEntityDao.class, tableName = "scorecard_entity")
public class ScorecardEntity extends LocalBaseModel implements Parcelable {

    /**
     * foreignAutoCreate stores the parent first if it is not saved yet, and foreignAutoRefresh
     * loads the parent whenever this row is read.
     */
    @DatabaseField(columnName = "scorecardMetricDetailId",
            foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private ScorecardMetricDetail scorecardMetricDetail;
    @Expose
    @DatabaseField(canBeNull = true)
    private DateTime date;
    @Expose
    @DatabaseField(columnName = "scores", persisterClass = DoubleArrayPersister.class)
    private double[] scores;
    @Expose
    @DatabaseField(columnName = "benchmark")
    private double benchmark;

    public ScorecardEntity() {
        super();
    }

    /**
     * Leaves the parent link null; setScorecardMetricDetail can fill it in before the row is
     * saved.
     */
    public ScorecardEntity(DateTime date, double[] scores, double benchmark) {
        this.date = date;
        this.scores = scores;
        this.benchmark = benchmark;
    }

    public ScorecardEntity(ScorecardMetricDetail scorecardMetricDetail, DateTime date,
            double[] scores, double benchmark) {
        super();
        this.scorecardMetricDetail = scorecardMetricDetail;
        this.date = date;
        this.scores = scores;
        this.benchmark = benchmark;
    }

    public DateTime getDate() {
        return date;
    }

    public double[] getScores() {
        return scores;
    }

    public double getBenchmark() {
        return benchmark;
    }

    /**
     * Gives the stored instant in the zone from DateUtils.getLocalTimeZone, or null when there is
     * no date.
     */
    public DateTime getLocalDateTime() {
        if (this.date != null)
            return this.date.withZone(DateUtils.getLocalTimeZone());
        return null;
    }

    public void setScorecardMetricDetail(ScorecardMetricDetail scorecardMetricDetail) {
        this.scorecardMetricDetail = scorecardMetricDetail;
    }

    /**
     * The read order must match writeToParcel: the date as a generic value, then the double array,
     * then the benchmark.
     */
    public ScorecardEntity(Parcel in) {
        this.date = (DateTime) in.readValue(DateTime.class.getClassLoader());
        this.scores = in.createDoubleArray();
        this.benchmark = in.readDouble();
    }

    @Override
    public String toString() {
        return "ScorecardEntity{" +
                "date=" + date +
                ", scores=" + Arrays.toString(scores) +
                ", benchmark=" + benchmark +
                '}';
    }

    public static final Parcelable.Creator<ScorecardEntity> CREATOR
            = new Parcelable.Creator<ScorecardEntity>() {
        public ScorecardEntity createFromParcel(Parcel in) {
            return new ScorecardEntity(in);
        }

        public ScorecardEntity[] newArray(int size) {
            return new ScorecardEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts a null date. A Joda DateTime is written through Java serialization,
        // which is why the constructor reads it back with readValue.
        dest.writeValue(this.date);
        dest.writeDoubleArray(this.scores);
        dest.writeDouble(this.benchmark);
    }
}
