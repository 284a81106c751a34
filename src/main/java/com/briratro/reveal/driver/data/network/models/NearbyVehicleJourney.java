/*
 * One journey of a nearby vehicle, made of a start time, a duration, a distance and an address. It
 * is filled by Gson or by its constructors and travels between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order.
 */
package com.briratro.reveal.driver.data.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class NearbyVehicleJourney implements Parcelable {
    @Expose
    private DateTime startTime;
    @Expose
    private double duration;
    @Expose
    private double distance;
    @Expose
    private String address;

    public NearbyVehicleJourney() {}

    public NearbyVehicleJourney(DateTime startTime, double duration, double distance, String address) {
        this.startTime = startTime;
        this.duration = duration;
        this.distance = distance;
        this.address = address;

    }

    public DateTime getStartTime() {
        return startTime;
    }

    public double getDuration() {
        return duration;
    }

    public double getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: start millis, duration, distance,
     * address; any change to one side must be matched on the other.
     */
    public NearbyVehicleJourney(Parcel in) {
        long startTimeLong = in.readLong();
        // Millis of 0 stand for a null start time, so any value of 0 or less, including a real
        // time at or before the Unix epoch, comes back as null; other values come back in UTC,
        // whatever zone they were written from.
        if (startTimeLong > 0) {
            startTime = new DateTime(startTimeLong, DateTimeZone.UTC);
        } else {
            startTime = null;
        }
        duration = in.readDouble();
        distance = in.readDouble();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null start time is written as 0, the marker the Parcel constructor turns back into
        // null.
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
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<NearbyVehicleJourney> CREATOR = new Creator<NearbyVehicleJourney>() {
        @Override
        public NearbyVehicleJourney createFromParcel(Parcel in) {
            return new NearbyVehicleJourney(in);
        }

        @Override
        public NearbyVehicleJourney[] newArray(int size) {
            return new NearbyVehicleJourney[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NearbyVehicleJourney)) return false;

        NearbyVehicleJourney that = (NearbyVehicleJourney) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit pattern hashCode uses for duration.
        if (Double.compare(that.duration, duration) != 0) return false;
        if (this.distance != that.distance) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Combines the fields in the usual 31-multiplier way; each double's 64-bit pattern is
        // folded to 32 bits by XORing its upper half into its lower half.
        result = (startTime != null ? startTime.hashCode() : 0);
        temp = Double.doubleToLongBits(duration);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NearbyVehicleJourney {" +
                "startTime='" + startTime + '\'' +
                ", duration=" + duration +
                ", distance=" + distance +
                ", address='" + address + '\'' +
                '}';
    }
}
