/*
 * Carries one integer message identifier. The field is final, so the value is fixed at
 * construction.
 */
package com.briratro.reveal.driver.eventbus.stops;

public class StopErrorMessageEvent {
    private final int messageId;

    public StopErrorMessageEvent(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }
}
