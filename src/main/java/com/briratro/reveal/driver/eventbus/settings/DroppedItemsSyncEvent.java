/*
 * Adds nothing to DownloadEvent beyond its own type. The OperationResult is passed straight to the
 * superclass constructor.
 */
package com.briratro.reveal.driver.eventbus.settings;

import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

public class DroppedItemsSyncEvent extends DownloadEvent {
    public DroppedItemsSyncEvent(OperationResult result) {
        super(result);
    }
}
