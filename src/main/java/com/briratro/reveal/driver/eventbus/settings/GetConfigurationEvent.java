/*
 * Adds no members to DownloadEvent, so its type alone is what sets it apart. The OperationResult
 * goes to the superclass.
 */
package com.briratro.reveal.driver.eventbus.settings;

import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

public class GetConfigurationEvent extends DownloadEvent {
    public GetConfigurationEvent(OperationResult result) {
        super(result);
    }
}
