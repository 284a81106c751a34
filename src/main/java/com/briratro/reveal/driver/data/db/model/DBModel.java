/*
 * Common contract for persisted models: each exposes its row id as a Long.
 */
package com.briratro.reveal.driver.data.db.model;

public interface DBModel {

    Long getId();
}
