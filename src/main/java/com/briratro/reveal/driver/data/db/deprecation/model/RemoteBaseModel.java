package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.model.DBModel;
import com.j256.ormlite.field.DatabaseField;

/**
 * Id given by the server. Subclasses compare it with 0 to see whether it was set, so it is never
 * null: 0 until set.
 */
@Deprecated
public abstract class RemoteBaseModel implements DBModel {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    public RemoteBaseModel() {
    }

    public RemoteBaseModel(Long id) {
        this.id = (id != null) ? id : 0;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
