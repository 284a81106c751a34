package com.briratro.reveal.driver.data.db;

/**
 * The operation status.
 */
public enum DBOperationState {

    /**
     * NOT_UPDATED means nothing needed writing, for example an empty batch.
     */
    SUCCESS, NOT_UPDATED, FAILURE
}
