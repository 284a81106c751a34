/*
 * Carries no data. Its explicit constructor takes no arguments and does nothing.
 */
package com.briratro.reveal.driver.eventbus.settings;

public class ConfigurationChangedEvent {

    public ConfigurationChangedEvent() {
    }

}
