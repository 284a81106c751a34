/*
 * Extends a basic vehicle with a position, a proximity bucket and two optional UTC times, ignition
 * on and assignment start, stored in ORMLite through a DateTime persister. Vehicles can be built
 * from a BaseVehicle or Vehicle with marker values, from raw fields, or as freshly assigned
 * through createAssigned. Parceling layers on BaseVehicle: this class writes after the superclass
 * and reads after super(in), and absent dates travel as 0. Equality adds position, proximity and a
 * date rule on top of the superclass check, and hashCode uses only the non-date fields.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratro.reveal.driver.data.db.DateTimePersister;
import com.briratro.reveal.driver.data.db.dao.NearbyVehicleDao;
import com.briratro.reveal.driver.data.db.model.types.Proximity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A vehicle with its position, proximity and ignition/assignment times.
 */
@DatabaseTable(daoClass = NearbyVehicleDao.class, tableName = "nearby_vehicle")
public class NearbyVehicle extends BaseVehicle {
    @DatabaseField
    protected double latitude;
    @DatabaseField
    protected double longitude;
    @DatabaseField(columnName = "proximity")
    protected Proximity proximity;
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_TIME, persisterClass = DateTimePersister.class)
    protected DateTime ignitionOnDateUtc;
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_TIME, persisterClass = DateTimePersister.class)
    protected DateTime assignmentStartDateUtc;

    public NearbyVehicle() {
    }

    /**
     * Copies id, label and VIN and fills the rest with marker values: -1 for both coordinates,
     * RANGE_6 proximity and no dates. The Vehicle constructor below does the same.
     */
    public NearbyVehicle(BaseVehicle baseVehicle) {
        super(baseVehicle.getId(), baseVehicle.getLabel(), baseVehicle.getVin());
        this.latitude = -1d;
        this.longitude = -1d;
        this.proximity = Proximity.RANGE_6;
        this.ignitionOnDateUtc = null;
        this.assignmentStartDateUtc = null;
    }

    public NearbyVehicle(Vehicle vehicle) {
        super(vehicle.getId(), vehicle.getLabel(), vehicle.getVin());
        this.latitude = -1d;
        this.longitude = -1d;
        this.proximity = Proximity.RANGE_6;
        this.ignitionOnDateUtc = null;
        this.assignmentStartDateUtc = null;
    }

    /**
     * Latitude and longitude are unboxed into primitives, so they must not be null; proximity
     * arrives as an int and is converted with Proximity.fromValue.
     */
    public NearbyVehicle(Long id,
                         String label,
                         Double latitude,
                         Double longitude,
                         Integer proximity,
                         DateTime ignitionOnDateUtc,
                         DateTime assignmentStartDateUtc,
                         String vin) {
        super(id, label, vin);
        this.latitude = latitude;
        this.longitude = longitude;
        this.proximity = Proximity.fromValue(proximity);
        this.ignitionOnDateUtc = ignitionOnDateUtc;
        this.assignmentStartDateUtc = assignmentStartDateUtc;
    }

    /**
     * Same marker position and proximity as the copy constructors, but the assignment start is set
     * to the current time and ignition is left null.
     */
    public static NearbyVehicle createAssigned(long id, String label, String vin) {
        return new NearbyVehicle(id, label, -1d, -1d, Proximity.RANGE_6.getValue(), null, DateTime.now(), vin);
    }

    /**
     * Must mirror writeToParcel: base fields via super(in), then latitude, longitude, proximity as
     * an int and the two dates as epoch millis.
     */
    protected NearbyVehicle(Parcel in) {
        super(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
        proximity = Proximity.fromValue(in.readInt());

        long millis = in.readLong();
        // A value of 0, written for a missing date, becomes null; any non-positive millis,
        // including a date at or before the epoch, is read as null too. Positive values are
        // rebuilt in UTC.
        if (millis > 0) {
            ignitionOnDateUtc = new DateTime(millis, DateTimeZone.UTC);
        } else {
            ignitionOnDateUtc = null;
        }

        millis = in.readLong();
        if (millis > 0) {
            assignmentStartDateUtc = new DateTime(millis, DateTimeZone.UTC);
        } else {
            assignmentStartDateUtc = null;
        }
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

    /**
     * A null proximity reads as RANGE_6; equals, hashCode and writeToParcel all go through this
     * getter.
     */
    public Proximity getProximity() {
        return proximity != null ? proximity : Proximity.RANGE_6;
    }

    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }

    public int getProximityInt() {
        return getProximity().getValue();
    }

    public DateTime getAssignmentStartDateUtc() {
        return assignmentStartDateUtc;
    }

    public void setAssignmentStartDateUtc(DateTime assignmentStartDateUtc) {
        this.assignmentStartDateUtc = assignmentStartDateUtc;
    }

    public DateTime getIgnitionOnDateUtc() {
        return ignitionOnDateUtc;
    }

    public void setIgnitionOnDateUtc(DateTime ignitionOnDateUtc) {
        this.ignitionOnDateUtc = ignitionOnDateUtc;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (!(object instanceof NearbyVehicle)) {
            return false;
        }

        if (!super.equals(object)) {
            return false;
        }

        NearbyVehicle that = (NearbyVehicle) object;

        // Double.compare makes NaN equal NaN and tells 0.0 apart from -0.0, matching the
        // Double.doubleToLongBits values used in hashCode.
        if (Double.compare(that.getLatitude(), getLatitude()) != 0) {
            return false;
        }

        if (Double.compare(that.getLongitude(), getLongitude()) != 0) {
            return false;
        }

        if (getProximity() != that.getProximity()) {
            return false;
        }

        // At least one ignition date is missing: if only one side lacks it, the method falls
        // through to return true without looking at assignment dates.
        if (getIgnitionOnDateUtc() == null
                || that.getIgnitionOnDateUtc() == null) {
            if (getIgnitionOnDateUtc() == null
                    && that.getIgnitionOnDateUtc() == null) {
                // Both ignition dates missing: the objects are equal only when both assignment
                // dates are present with the same millis, so two vehicles with no dates at all are
                // unequal unless they are the same instance.
                if (getAssignmentStartDateUtc() == null
                        || that.getAssignmentStartDateUtc() == null) {
                    return false;
                } else {
                    return getAssignmentStartDateUtc().getMillis() == that.getAssignmentStartDateUtc().getMillis();
                }
            }
        } else {
            // Both ignition dates present: they must hold the same epoch millis, whatever their
            // time zones, and assignment dates are compared only when both sides have one.
            if (getIgnitionOnDateUtc().getMillis() != that.getIgnitionOnDateUtc().getMillis()) {
                return false;
            }
            if (getAssignmentStartDateUtc() == null
                    || that.getAssignmentStartDateUtc() == null) {
                return true;
            } else {
                return getAssignmentStartDateUtc().getMillis() == that.getAssignmentStartDateUtc().getMillis();
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(getLatitude());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getLongitude());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + getProximity().hashCode();
        // Dates are left out because equals lets a date missing on one side match any value.
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Written through getProximity, so a null proximity is sent as RANGE_6's value.
        dest.writeInt(getProximity().getValue());
        // Missing dates are written as 0 millis, which the Parcel constructor maps back to null.
        if (ignitionOnDateUtc != null) {
            dest.writeLong(ignitionOnDateUtc.getMillis());
        } else {
            dest.writeLong(0);
        }

        if (assignmentStartDateUtc != null) {
            dest.writeLong(assignmentStartDateUtc.getMillis());
        } else {
            dest.writeLong(0);
        }
    }

    public static final Parcelable.Creator<NearbyVehicle> CREATOR = new Parcelable.Creator<NearbyVehicle>() {
        @Override
        public NearbyVehicle createFromParcel(Parcel source) {
            return new NearbyVehicle(source);
        }

        @Override
        public NearbyVehicle[] newArray(int size) {
            return new NearbyVehicle[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NearByVehicle{");
        sb.append("id=").append(getId());
        sb.append(", label=").append(getLabel());
        sb.append(", latitude=").append(getLatitude());
        sb.append(", longitude=").append(getLongitude());
        sb.append(", proximity=").append(getProximity());
        sb.append(", ignitionOnDateUtc=").append(getIgnitionOnDateUtc());
        sb.append(", assignmentStartDateUtc=").append(getAssignmentStartDateUtc());
        sb.append('}');
        return sb.toString();
    }
}
