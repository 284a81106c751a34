/*
 * Supplies vehicle models with a label column and an id that falls back to the JSON vehicleId.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

@Deprecated
public abstract class BaseVehicle extends RemoteBaseModel {
    @DatabaseField(columnName = "label")
    @Expose
    protected String label;

    @Expose
    private long vehicleId;

    @Override
    public Long getId() {
        // A zero stored id means none was set. In that case vehicleId, which has no column, is
        // copied in, and later calls return it directly.
        if (super.getId() == 0) {
            setId(vehicleId);
        }
        return super.getId();
    }

    public String getLabel() {
        // A null or empty label is replaced by, and stored as, an empty string, so callers never
        // receive null.
        if (TextUtils.isEmpty(label)) {
            label = "";
        }
        return label;
    }
}
