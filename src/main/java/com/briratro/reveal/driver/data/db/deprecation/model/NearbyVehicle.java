/*
 * Stores a vehicle near the driver in nearby_vehicle. It adds coordinates, an int proximity and
 * two nullable UTC times to the label column and id fallback inherited from BaseVehicle.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.DateTimePersister;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "nearby_vehicle")
@Deprecated
public class NearbyVehicle extends BaseVehicle {
    @Expose
    @DatabaseField
    protected double latitude;

    @Expose
    @DatabaseField
    protected double longitude;

    @Expose
    @DatabaseField(columnName = "proximity")
    protected int proximity;

    /**
     * Both nullable times are written through DateTimePersister, and both carry Expose, so JSON
     * can set them along with the other fields.
     */
    @Expose
    @DatabaseField(canBeNull = true,
            persisterClass = DateTimePersister.class,
            dataType = DataType.DATE_TIME)
    protected DateTime ignitionOnDateUtc;

    @Expose
    @DatabaseField(canBeNull = true,
            persisterClass = DateTimePersister.class,
            dataType = DataType.DATE_TIME)
    protected DateTime assignmentStartDateUtc;

    public NearbyVehicle() {
    }
}
