/*
 * Adds no members to DownloadEvent. It forwards the OperationResult to the superclass constructor.
 */
package com.briratro.reveal.driver.eventbus.stops;

import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

public class StopsUpdateEvent extends DownloadEvent {
    public StopsUpdateEvent(OperationResult result) {
        super(result);
    }
}
