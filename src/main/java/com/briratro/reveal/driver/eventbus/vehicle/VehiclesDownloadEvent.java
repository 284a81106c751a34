package com.briratro.reveal.driver.eventbus.vehicle;

import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

/**
 * Adds no members to DownloadEvent. The OperationResult is passed unchanged to the superclass
 * constructor.
 */
public class VehiclesDownloadEvent extends DownloadEvent {
    public VehiclesDownloadEvent(OperationResult result) {
        super(result);
    }
}
