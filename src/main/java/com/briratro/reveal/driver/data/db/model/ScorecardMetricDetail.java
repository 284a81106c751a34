/*
 * Caches the detailed scorecard for one driver and metric type as a collection of ScorecardEntity
 * child rows, which ORMLite loads eagerly. The network constructor and updateScorecardDetail both
 * turn each network entity into a database ScorecardEntity built from its date, scores and
 * benchmark. Both refresh methods reset lastUpdate, and the age methods measure from it. The
 * Parcelable form writes the driver and timestamp as serialized objects, the metric type as its
 * int value, and then the entity list; the Parcel constructor reads them back in that order.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratro.reveal.driver.data.db.dao.ScorecardMetricDetailDao;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.models.ScorecardDetail;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;

@DatabaseTable(tableName = "scorecard_metric_detail", daoClass = ScorecardMetricDetailDao.class)
public class ScorecardMetricDetail extends LocalBaseModel implements Parcelable {

    @DatabaseField(columnName = "driverId", canBeNull = false,
            foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Driver driver;

    @DatabaseField(columnName = "lastUpdate")
    private DateTime lastUpdate;

    @DatabaseField(columnName = "metricType", canBeNull = false)
    private MetricType metricType;

    /**
     * eager = true loads the child entities in the same query as this row.
     */
    @ForeignCollectionField(eager = true)
    private Collection<ScorecardEntity> entities;

    @SuppressWarnings("unused")
    public ScorecardMetricDetail() {
        super();
    }

    public ScorecardMetricDetail(Driver driver, ScorecardDetail details, MetricType metricType) {
        super();
        this.driver = driver;
        // When the network detail has no entity list, entities stays null, and getEntities then
        // returns an empty list.
        if (details.getEntities() != null) {
            entities = new ArrayList<>();
            for (com.briratro.reveal.driver.data.network.models.ScorecardEntity e : details.getEntities()) {
                // Each child is created without a parent link.
                ScorecardEntity detail = new ScorecardEntity(e.getDate(), e.getScores(), e.getBenchmark());
                entities.add(detail);
            }
        }
        lastUpdate = DateTime.now();
        this.metricType = metricType;
    }

    public ScorecardMetricDetail(Parcel in) {

        super();
        // The read order must match writeToParcel: driver, lastUpdate, metric type int, then the
        // entity list.
        driver = (Driver) in.readSerializable();
        lastUpdate = (DateTime) in.readSerializable();
        metricType = MetricType.fromValue(in.readInt());
        entities = new ArrayList<>();
        // readList fills the new ArrayList, using ScorecardEntity's class loader to rebuild each
        // parcelled entity.
        in.readList((List) entities, ScorecardEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<ScorecardMetricDetail> CREATOR
            = new Parcelable.Creator<ScorecardMetricDetail>() {
        public ScorecardMetricDetail createFromParcel(Parcel in) {
            return new ScorecardMetricDetail(in);
        }

        public ScorecardMetricDetail[] newArray(int size) {
            return new ScorecardMetricDetail[size];
        }
    };

    public List<ScorecardEntity> getEntities() {
        // Always returns a new list, so changing the result does not change the held collection.
        return entities == null ? new ArrayList<ScorecardEntity>() : new ArrayList<>(entities);
    }

    public int getAgeInHours() {
        // Counts whole hours since lastUpdate, dropping any remainder.
        return Hours.hoursBetween(this.lastUpdate, DateTime.now()).getHours();
    }

    public int getAgeInMinutes() {
        return Minutes.minutesBetween(this.lastUpdate, DateTime.now()).getMinutes();
    }

    public void updateValues(List<ScorecardEntity> entities) {
        this.lastUpdate = DateTime.now();
        // Keeps a reference to the list passed in rather than copying it.
        this.entities = entities;
    }

    public void updateScorecardDetail(ScorecardDetail newValues) {
        lastUpdate = DateTime.now();
        // A null detail or a null entity list still moves lastUpdate to now but keeps the old
        // entities. For example, a refresh with no entities leaves three cached children in place
        // and resets the age to 0.
        if (newValues != null && newValues.getEntities() != null) {
            entities = new ArrayList<>();
            for (com.briratro.reveal.driver.data.network.models.ScorecardEntity e : newValues.getEntities()) {
                ScorecardEntity detail = new ScorecardEntity(e.getDate(), e.getScores(), e.getBenchmark());
                entities.add(detail);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(driver);
        dest.writeSerializable(lastUpdate);
        // The enum is stored through getValue and restored through MetricType.fromValue.
        dest.writeInt(metricType.getValue());
        dest.writeList(getEntities());
    }
}
