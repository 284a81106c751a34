/*
 * DownloadEvent that also records a noChanges flag, supplied together with the OperationResult.
 * The result goes to the superclass and the flag is kept here.
 */
package com.briratro.reveal.driver.eventbus.stops;

import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

public class StopsDownloadEvent extends DownloadEvent {
    private boolean noChanges;

    public StopsDownloadEvent(OperationResult result, boolean noChanges) {
        super(result);
        this.noChanges = noChanges;
    }

    public boolean isNoChanges() {
        return noChanges;
    }
}
