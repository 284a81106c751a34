/*
 * Caches one row of a leaderboard (a driver's name, rank, score array and self flag) for a given
 * metric type, stamped with the time it was built so callers can measure its age. It can be built
 * from a network LeaderboardDriver and turned back into one, and it is Parcelable, where
 * writeToParcel and the Parcel constructor must handle fields in the same order. Scores are
 * persisted through a custom double-array persister.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratro.reveal.driver.data.db.DoubleArrayPersister;
import com.briratro.reveal.driver.data.db.dao.LeaderboardMetricDao;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.models.LeaderboardDriver;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;

/**
 * The LeaderBoardMetric class represents the LeaderBoardMetric in the application
 */
@DatabaseTable(daoClass = LeaderboardMetricDao.class, tableName = "leaderboard")
public class LeaderBoardMetric extends LocalBaseModel implements Parcelable {

    /**
     * The field name for the relationship between LeaderBoardMetric and Driver.
     */
    @DatabaseField(columnName = "driverId", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Driver driver;

    /**
     * The Scores of the {@link LeaderBoardMetric}
     */
    @DatabaseField(columnName = "scores", persisterClass = DoubleArrayPersister.class)
    private double[] scores;

    /**
     * The MetricType of the {@link LeaderBoardMetric}
     */
    @DatabaseField(columnName = "metricType", canBeNull = false)
    private MetricType metricType;

    /**
     * The Rank of the {@link LeaderBoardMetric}
     */
    @DatabaseField(columnName = "order", canBeNull = false)
    private int order;

    /**
     * The DriverName of the {@link LeaderBoardMetric}
     */
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * A Flag to identify if it is the user himself
     */
    @DatabaseField(columnName = "self")
    private boolean isSelf;

    /**
     * The DateTime of the {@link LeaderBoardMetric}
     */
    @DatabaseField(columnName = "lastUpdate")
    private DateTime lastUpdate;

    /**
     * Delegates to the main constructor, copying name, rank, scores and self flag from the network
     * model; the lastUpdate stamp is taken there.
     */
    public LeaderBoardMetric(Driver driver, LeaderboardDriver leaderboardDriver, MetricType metricType) {
        this(driver, leaderboardDriver.getName(), leaderboardDriver.getOrder(),
                leaderboardDriver.getScores(), leaderboardDriver.isSelf(), metricType);
    }

    /**
     * Creates a new LeaderBoardMetric object.
     *
     * @param driver     Driver instance this model is associated with
     * @param name       DriverName
     * @param rank       Rank
     * @param scores     Scores
     * @param isSelf     Flag indicating if this Object is a representation model about the user
     * @param metricType MetricType
     */
    public LeaderBoardMetric(Driver driver, String name, int rank, double[] scores, boolean isSelf, MetricType metricType) {
        // The scores array is kept as passed, not copied, so later changes to the caller's array
        // show through here.
        this.driver = driver;
        this.name = name;
        this.order = rank;
        this.scores = scores;
        this.isSelf = isSelf;
        // Stamped with the current time; getAgeInHours and getAgeInMinutes measure from this
        // point.
        this.lastUpdate = DateTime.now();
        this.metricType = metricType;
    }

    public LeaderBoardMetric() {
    }

    /**
     * Leaves driver, metric type and lastUpdate null.
     */
    public LeaderBoardMetric(String name, int rank, double[] scores, boolean isSelf) {
        this.name = name;
        this.order = rank;
        this.scores = scores;
        this.isSelf = isSelf;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: driver, name, order, scores,
     * self flag, lastUpdate, then the metric type as an int.
     */
    public LeaderBoardMetric(Parcel parcel) {
        driver = (Driver) parcel.readSerializable();
        name = parcel.readString();
        order = parcel.readInt();
        scores = parcel.createDoubleArray();
        // The flag was written with writeValue, so it is read back as a boxed Boolean with a class
        // loader and then unboxed.
        isSelf = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        lastUpdate = (DateTime) parcel.readSerializable();
        metricType = MetricType.fromValue(parcel.readInt());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public double[] getScores() {
        return scores;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public DateTime getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LeaderBoardDriver{");
        sb.append("name='").append(name).append('\'');
        sb.append(", order=").append(order);
        sb.append(", scores=").append(Arrays.toString(scores));
        sb.append(", isSelf=").append(isSelf);
        sb.append(", metricType=").append(metricType);
        sb.append(", driverId=").append(driver != null ? driver.getId() : -1);
        sb.append(", lastUpdate=").append(lastUpdate.toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Whole hours are truncated: an entry built 90 minutes ago gives 1 here and 90 from
     * getAgeInMinutes.
     */
    public int getAgeInHours() {
        return Hours.hoursBetween(lastUpdate, DateTime.now()).getHours();
    }

    public int getAgeInMinutes() {
        return Minutes.minutesBetween(lastUpdate, DateTime.now()).getMinutes();
    }

    /**
     * Rebuilds the network model from rank, name, scores and self flag only; driver, metric type
     * and timestamp are not carried over.
     */
    public LeaderboardDriver getLeaderboardDriver() {
        return new LeaderboardDriver(getOrder(), getName(), getScores(), isSelf());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Driver and DateTime are written as Serializable objects; the order of writes here is the
        // order the Parcel constructor reads.
        dest.writeSerializable(driver);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeDoubleArray(scores);
        dest.writeValue(isSelf);
        dest.writeSerializable(lastUpdate);
        // The metric type travels as its int value and is mapped back with MetricType.fromValue on
        // read.
        dest.writeInt(metricType.getValue());
    }

    public static final Parcelable.Creator<LeaderBoardMetric> CREATOR = new Parcelable.Creator<LeaderBoardMetric>() {
        @Override
        public LeaderBoardMetric createFromParcel(Parcel source) {
            return new LeaderBoardMetric(source);
        }

        @Override
        public LeaderBoardMetric[] newArray(int size) {
            return new LeaderBoardMetric[size];
        }
    };
}
