/*
 * Subclass of DownloadEvent with no members of its own. It passes the OperationResult unchanged to
 * the superclass constructor.
 */
package com.briratro.reveal.driver.eventbus.settings;

import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

public class GetUserAccountEvent extends DownloadEvent {
    public GetUserAccountEvent(OperationResult result) {
        super(result);
    }
}
