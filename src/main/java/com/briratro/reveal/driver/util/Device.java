/*
 * Contract for device-level queries and actions: network and location state, identifiers, app
 * version, and showing or hiding the soft keyboard.
 */
package com.briratro.reveal.driver.util;

import android.os.IBinder;
import android.view.View;

public interface Device {

    boolean hasNetworkConnection();

    String getDeviceNumber();

    int getAppVersionCode();

    String getIdString();

    void showKeyboard(View view);

    void hideKeyboard(IBinder windowToken);

    boolean locationServicesEnabled();

    String getDeviceUniqueId();
}
