/*
 * Stores a vehicle journey as a database row with its start time, duration, distance and address,
 * and lets it pass between Android components as a Parcelable. The parcel holds four values in a
 * fixed order: the start time as epoch milliseconds, with 0 meaning none, then duration, then
 * distance, then address. The Parcel constructor reads them back in that same order. Inherited
 * fields are not written, so a copy rebuilt from a parcel carries only these four values. equals
 * and hashCode both use all four fields, so two journeys with equal values match.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable(tableName = "nearby_vehicle_journey")
public class NearbyVehicleJourney extends LocalBaseModel implements Parcelable{

    @DatabaseField
    private DateTime startTime;

    @DatabaseField
    private double duration;

    @DatabaseField
    private double distance;

    @DatabaseField
    private String address;

    public NearbyVehicleJourney(){
        super();
    }

    public NearbyVehicleJourney(DateTime startTime, double duration, double distance, String address){
        super();
        this.startTime = startTime;
        this.duration = duration;
        this.distance = distance;
        this.address = address;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Android calls this to rebuild journeys from a parcel, and it hands each one to the Parcel
     * constructor.
     */
    public static final Creator<NearbyVehicleJourney> CREATOR
            = new Creator<NearbyVehicleJourney>() {
        public NearbyVehicleJourney createFromParcel(Parcel in) {
            return new NearbyVehicleJourney(in);
        }

        public NearbyVehicleJourney[] newArray(int size) {
            return new NearbyVehicleJourney[size];
        }
    };

    /**
     * The reads must follow the exact order of writeToParcel (long, double, double, string), so a
     * change on one side needs the same change on the other.
     */
    public NearbyVehicleJourney(Parcel in) {
        long time = in.readLong();

        // Any value of 0 or less is read as "no start time", so a start at or before the epoch
        // comes back null. The instant is rebuilt in UTC, so the zone it had before it was written
        // is lost.
        if (time > 0) {
            setStartTime(new DateTime(time, DateTimeZone.UTC));
        } else {
            setStartTime(null);
        }
        setDuration(in.readDouble());
        setDistance(in.readDouble());
        setAddress(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null start time is written as 0, the sentinel the Parcel constructor checks for.
        if (getStartTime() != null) {
            dest.writeLong(getStartTime().getMillis());
        } else {
            dest.writeLong(0);
        }
        dest.writeDouble(getDuration());
        dest.writeDouble(getDistance());
        dest.writeString(getAddress());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof NearbyVehicleJourney)){
            return false;
        }

        NearbyVehicleJourney that = (NearbyVehicleJourney) o;

        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, which agrees with
        // the doubleToLongBits values used in hashCode.
        if (Double.compare(that.duration, duration) != 0) return false;
        if (Double.compare(that.distance, distance) != 0) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = getStartTime() != null ? getStartTime().hashCode() : 0;
        temp = Double.doubleToLongBits(getDuration());
        // Folds the 64 bits of the double into an int by XOR-ing the high half into the low half
        // before mixing it with the 31 multiplier.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getDistance());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NearbyVehicleJourney {"
                + "startTime='" + this.startTime + '\''
                + ", duration=" + this.duration
                + ", distance=" + this.distance
                + ", address='" + this.address + '\''
                + '}';
    }
}
