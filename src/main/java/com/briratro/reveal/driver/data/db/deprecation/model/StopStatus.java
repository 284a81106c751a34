/*
 * Deprecated model of a stop status that Gson fills from JSON and ORMLite keeps in stop_status,
 * with the Stop rows pointing at it exposed as a foreign collection. Integer status-type and
 * row-state codes are mapped to enums when read, and the id falls back to the JSON statusId.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.StopStatusDao;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = StopStatusDao.class, tableName = "stop_status")
@Deprecated
public class StopStatus extends RemoteBaseModel implements Serializable {

    @DatabaseField(columnName = "accountId", index = true)
    private long accountId;

    @Expose
    private long statusId;

    @Expose
    @DatabaseField
    private String statusCode;

    /**
     * Not eager, so ORMLite queries the stops that reference this status when the collection is
     * iterated, not when the status itself is loaded.
     */
    @ForeignCollectionField
    private ForeignCollection<Stop> stops;

    @Expose
    @DatabaseField(columnName = "statusType")
    private int statusType;

    @Expose
    @DatabaseField
    private int objectRowState;

    public StopStatus() {
    }

    /**
     * Sets both the row id and statusId to the same value; a null id cannot be unboxed into
     * statusId and throws.
     */
    public StopStatus(Long id) {
        super(id);
        this.statusId = id;
    }

    @Override
    public Long getId() {
        // Falls back to statusId when no id has been set yet.
        if (super.getId() == 0) {
            super.setId(statusId);
        }
        return super.getId();
    }

    public long getAccountId() {
        return accountId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public ObjectRowState getObjectRowState() {
        for (ObjectRowState state : ObjectRowState.values()) {
            if (state.getValue() == objectRowState) {
                return state;
            }
        }
        return ObjectRowState.NONE;
    }


    /**
     * Matches the stored statusType against each StopStatusType's type code; an unknown code gives
     * NONE.
     */
    public StopStatusType getStopStatusType() {
        for (StopStatusType type : StopStatusType.values()) {
            if (type.getType() == statusType) {
                return type;
            }
        }
        return StopStatusType.NONE;
    }

    public ForeignCollection<Stop> getStops() {
        return stops;
    }
}
