package com.briratro.reveal.driver.data.db.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * An object that has an id for persisting to database.
 * That id is generated locally by the database.
 */
public abstract class LocalBaseModel extends BaseModel {

    /**
     * Null until the row is inserted; the database generates the value.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Package-private, so only classes in this package can assign the id.
     */
    void setId(Long id) {
        this.id = id;
    }

    /**
     * Identifier for the object in the database
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

}
