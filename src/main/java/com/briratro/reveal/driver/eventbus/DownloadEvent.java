/*
 * Event carrying the outcome of a download, fixed at construction and read through
 * getOperationResult.
 */
package com.briratro.reveal.driver.eventbus;

public class DownloadEvent {
    private OperationResult operationResult;

    public DownloadEvent(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
