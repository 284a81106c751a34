/*
 * Four possible outcomes that DownloadEvent and UploadEvent report for a transfer.
 */
package com.briratro.reveal.driver.eventbus;

public enum OperationResult {
    SUCCESS,
    FAILURE,
    UNAUTHORISED,
    NOTHING_TO_SYNC
}
