package com.briratro.reveal.driver.data.db.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * An object that has an id for persisting to database.
 * That id is the server's id for the object, so it is set by the app, never generated locally.
 */
public abstract class RemoteBaseModel implements DBModel {

    /**
     * Identifier for the object, as given by the server. Null until it is set.
     */
    @DatabaseField(id = true, columnName = "id")
    private Long id;

    public RemoteBaseModel() {
    }

    public RemoteBaseModel(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
