package com.briratro.reveal.driver.eventbus.network;

/**
 * Posted by NetworkMonitor when the device loses or regains its network connection.
 */
public class NetworkConnectivityEvent {
    private boolean isConnected;

    public NetworkConnectivityEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
