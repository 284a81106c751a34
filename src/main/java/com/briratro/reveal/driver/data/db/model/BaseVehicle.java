/*
 * Abstract vehicle with a label and a VIN that ORMLite can store and that can be passed between
 * Android components as a Parcelable. Identity rests entirely on the id, which both equals and
 * hashCode use.
 */
package com.briratro.reveal.driver.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseVehicle extends RemoteBaseModel implements Parcelable {

    @DatabaseField(columnName = "label")
    protected String label;

    @DatabaseField(columnName = "vin")
    protected String vin;

    public BaseVehicle() {
    }

    public BaseVehicle(long id, String label, String vin) {
        super(id);
        this.label = label;
        this.vin = vin;
    }

    /**
     * Reads the id and then the label, the order writeToParcel writes them; the VIN is not in the
     * parcel, so it arrives null and getVin turns it into an empty string.
     */
    protected BaseVehicle(Parcel in) {
        super(in.readLong());
        this.label = in.readString();
    }

    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof BaseVehicle)) {
            return false;
        }

        BaseVehicle vehicle = (BaseVehicle) object;
        return getId().equals(vehicle.getId());
    }

    /**
     * Casts the long id to int, keeping its low 32 bits, so id 4294967297 hashes to 1.
     */
    @Override
    public int hashCode() {
        return (int) getId().longValue();
    }

    /**
     * Replaces a null or empty label with an empty string and stores it, so later reads never see
     * null.
     */
    public String getLabel() {
        if(TextUtils.isEmpty(label)){
            label = "";
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVin() {
        if(TextUtils.isEmpty(vin)){
            vin = "";
        }

        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(this.label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
