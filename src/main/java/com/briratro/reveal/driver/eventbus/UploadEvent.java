/*
 * Event carrying the outcome of an upload, set once in the constructor and read back through its
 * getter.
 */
package com.briratro.reveal.driver.eventbus;

public class UploadEvent {

    private OperationResult operationResult;

    public UploadEvent(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
