/*
 * Maps a driver's stop between three forms: the server model, an ORMLite row and an Android
 * Parcel. It also orders stops along the route. The server-model constructor copies each field and
 * builds the status from its id alone. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order: a presence byte goes before each nullable date and before the
 * status, and sentinels (0, -1 and NONE codes) stand in for null ids and enums. compareTo sorts by
 * server order, then by scheduled date, then by id.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratro.reveal.driver.data.db.dao.StopDao;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.Priority;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A driver's stop. The row id is the server's stop id. Column names are the ones StopDao queries
 * by ("driverId", "statusDateUtc", "objectRowState", "order", "scheduledDateUTC", "clientStopId").
 */
@DatabaseTable(daoClass = StopDao.class, tableName = "stop")
public class Stop extends RemoteBaseModel implements Comparable<Stop>, Parcelable {

    @DatabaseField(columnName = "clientStopId")
    private String clientStopId;

    @DatabaseField(columnName = "driverId", index = true)
    private long driverId;

    /**
     * May be null; compareTo puts stops with no scheduled date after dated stops of the same
     * order, and the parcel marks it with a presence byte.
     */
    @DatabaseField(columnName = "scheduledDateUTC")
    private DateTime scheduledDateUtc;

    /**
     * Stored as its numeric code; getPriority maps it through Priority.fromValue.
     */
    @DatabaseField(columnName = "priority")
    private int priority;

    @DatabaseField
    private String description;

    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    @DatabaseField
    private String addressLine1;

    @DatabaseField
    private String addressLine2;

    @DatabaseField
    private String city;

    @DatabaseField
    private String state;

    @DatabaseField
    private String country;

    @DatabaseField
    private String zipCode;

    /**
     * May be null here; writeToParcel then writes ObjectRowState.NONE's code instead.
     */
    @DatabaseField(columnName = "objectRowState")
    private ObjectRowState objectRowState;

    /**
     * foreignAutoRefresh loads the whole status row whenever a stop is read.
     */
    @DatabaseField(columnName = "stopStatusId", foreign = true, foreignAutoRefresh = true)
    private StopStatus stopStatus;

    @DatabaseField(columnName = "statusDateUtc")
    private DateTime statusDateUtc;

    /**
     * First key of compareTo; for example, a stop with order 2 always sorts before one with order
     * 3, whatever their dates.
     */
    @DatabaseField(columnName = "order")
    private long order;

    /**
     * Position in the list shown to the driver, set by StopsController.
     */
    @DatabaseField(columnName = "localOrder")
    private long localOrder;

    public Stop() {
    }

    /**
     * Builds the stop from the server's stop. The server's status is the id of the stop status
     * row, so the status is referenced by that id; the full row is loaded when the stop is read
     * back from the database.
     */
    public Stop(com.briratro.reveal.driver.data.network.models.Stop stop) {
        // The server's stop id becomes the row id, so saving the same server stop again targets
        // the same row.
        super(stop.getStopId());
        this.clientStopId = stop.getClientId();
        this.driverId = stop.getDriverId();
        this.scheduledDateUtc = stop.getScheduledDate();
        this.priority = stop.getPriority();
        this.description = stop.getDescription();
        this.latitude = stop.getLatitude();
        this.longitude = stop.getLongitude();
        this.addressLine1 = stop.getAddressLine1();
        this.addressLine2 = stop.getAddressLine2();
        this.city = stop.getCity();
        this.state = stop.getState();
        this.country = stop.getCountry();
        this.zipCode = stop.getZipCode();
        // The server sends the row state as a numeric code; fromValue turns it back into the enum.
        this.objectRowState = ObjectRowState.fromValue(stop.getObjectRowState());
        // The status id is cast to long to pick the StopStatus constructor that takes an id.
        this.stopStatus = new StopStatus((long) stop.getStatus());
        this.statusDateUtc = stop.getStatusDate();
        this.order = stop.getOrder();
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order; one field out of step shifts
     * every later value.
     */
    protected Stop(Parcel in) {
        // A stop whose id was null is written as 0, so it comes back with id 0, not null.
        super(in.readLong());
        this.clientStopId = in.readString();
        this.driverId = in.readLong();
        this.scheduledDateUtc = readDateTime(in);
        this.priority = in.readInt();
        this.description = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.addressLine1 = in.readString();
        this.addressLine2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.zipCode = in.readString();
        this.objectRowState = ObjectRowState.fromValue(in.readInt());
        // A 0 byte means the stop had no status; the status fields are then absent from the parcel
        // and stopStatus stays null.
        if (in.readByte() != 0) {
            this.stopStatus = new StopStatus(in.readLong());
            this.stopStatus.setStatusCode(in.readString());
            this.stopStatus.setStopStatusType(StopStatusType.fromType(in.readInt()));
            this.stopStatus.setObjectRowState(ObjectRowState.fromValue(in.readInt()));
            // The status's account is carried as its id only; -1 means no account or an account
            // without an id.
            long accountId = in.readLong();
            if (accountId != -1) {
                this.stopStatus.setAccount(new Account(accountId));
            }
        }
        // The status date follows the status block in both methods, so this read has to come after
        // it.
        this.statusDateUtc = readDateTime(in);
        this.order = in.readLong();
        this.localOrder = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getId() is a Long and may be null; writeLong needs a primitive, so null becomes 0.
        dest.writeLong(getId() != null ? getId() : 0);
        dest.writeString(clientStopId);
        dest.writeLong(driverId);
        writeDateTime(dest, scheduledDateUtc);
        dest.writeInt(priority);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(zipCode);
        // A null row state is written as NONE's code, so it reads back as NONE, not null.
        dest.writeInt(objectRowState != null ? objectRowState.getValue() : ObjectRowState.NONE.getValue());
        // Presence flag for the status; the Parcel constructor reads the next five values only
        // when it is 1.
        dest.writeByte((byte) (stopStatus != null ? 1 : 0));
        if (stopStatus != null) {
            dest.writeLong(stopStatus.getId() != null ? stopStatus.getId() : 0);
            dest.writeString(stopStatus.getStatusCode());
            // A null status type goes out as NONE's type code, because writeInt cannot carry null.
            dest.writeInt(stopStatus.getStopStatusType() != null ? stopStatus.getStopStatusType().getType()
                    : StopStatusType.NONE.getType());
            dest.writeInt(stopStatus.getObjectRowState() != null ? stopStatus.getObjectRowState().getValue()
                    : ObjectRowState.NONE.getValue());
            Account account = stopStatus.getAccount();
            // Only the account's id crosses the parcel; the reading side rebuilds an Account from
            // that id alone.
            dest.writeLong(account != null && account.getId() != null ? account.getId() : -1);
        }
        writeDateTime(dest, statusDateUtc);
        dest.writeLong(order);
        dest.writeLong(localOrder);
    }

    /**
     * One byte flags null; when it is 1, the instant follows as epoch milliseconds.
     */
    private static void writeDateTime(Parcel dest, DateTime dateTime) {
        dest.writeByte((byte) (dateTime != null ? 1 : 0));
        if (dateTime != null) {
            dest.writeLong(dateTime.getMillis());
        }
    }

    private static DateTime readDateTime(Parcel in) {
        // Only the instant survives the parcel: the date comes back in UTC whatever zone it had
        // when written.
        return (in.readByte() != 0) ? new DateTime(in.readLong(), DateTimeZone.UTC) : null;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android's Parcelable contract uses this static CREATOR to rebuild stops and stop arrays from
     * a parcel.
     */
    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel source) {
            return new Stop(source);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /**
     * Route order: by the server's order, then by scheduled date (stops without one last), then by
     * id.
     */
    @Override
    public int compareTo(Stop other) {
        if (order != other.order) {
            // Compares instead of subtracting, because a difference of two longs does not fit the
            // int result.
            return order < other.order ? -1 : 1;
        }
        // When both dates are null the date step is skipped, and the id decides the order.
        if (scheduledDateUtc != null || other.scheduledDateUtc != null) {
            if (scheduledDateUtc == null) {
                return 1;
            }
            if (other.scheduledDateUtc == null) {
                return -1;
            }
            int dateComparison = scheduledDateUtc.compareTo(other.scheduledDateUtc);
            if (dateComparison != 0) {
                return dateComparison;
            }
        }
        // Null ids count as 0, so an unsaved stop sorts before every stop with a positive id.
        long id = getId() != null ? getId() : 0;
        long otherId = other.getId() != null ? other.getId() : 0;
        // Returns 0 only for equal order, equal (or both missing) dates and equal ids.
        return id < otherId ? -1 : (id == otherId ? 0 : 1);
    }

    public void setClientStopId(String clientStopId) {
        this.clientStopId = clientStopId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public DateTime getScheduledDateUtc() {
        return scheduledDateUtc;
    }

    public void setScheduledDateUtc(DateTime scheduledDateUtc) {
        this.scheduledDateUtc = scheduledDateUtc;
    }

    public Priority getPriority() {
        // The stored code is converted on every call; an unknown code reads as NORMAL.
        return Priority.fromValue(priority);
    }

    public void setPriority(Priority priority) {
        // The priority must not be null, since getValue is called on it directly.
        this.priority = priority.getValue();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setObjectRowState(ObjectRowState objectRowState) {
        this.objectRowState = objectRowState;
    }

    public StopStatus getStopStatus() {
        return stopStatus;
    }

    public void setStopStatus(StopStatus stopStatus) {
        this.stopStatus = stopStatus;
    }

    public DateTime getStatusDateUtc() {
        return statusDateUtc;
    }

    public void setStatusDateUtc(DateTime statusDateUtc) {
        this.statusDateUtc = statusDateUtc;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(long localOrder) {
        this.localOrder = localOrder;
    }

    @Override
    public String toString() {
        // Shows only the status's id, not the full status row.
        return "Stop{" +
                "id=" + getId() +
                ", clientStopId='" + clientStopId + '\'' +
                ", driverId=" + driverId +
                ", order=" + order +
                ", localOrder=" + localOrder +
                ", scheduledDateUtc=" + scheduledDateUtc +
                ", statusDateUtc=" + statusDateUtc +
                ", stopStatus=" + (stopStatus != null ? stopStatus.getId() : null) +
                ", objectRowState=" + objectRowState +
                '}';
    }
}
