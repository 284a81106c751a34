package com.briratro.reveal.driver.ui.login.controller;

import android.content.Context;

import com.briratro.reveal.driver.data.local.Region;

/**
 * What the login screen asks of its headless controller fragment: the login itself and the
 * assigned/nearby vehicle look-ups that follow it.
 *
 * @see LoginControllerFragment
 */
public interface ILoginControllerFragment {

    void doLogin(String username, String password, Region region);

    boolean isLoginInProgress();

    void getAssignedVehicle(Context context, boolean showNoVehiclePopup);

    void getNearbyVehicles(Context context);

    boolean isAssignedVehicleRunning();

    boolean isNearbyVehiclesRunning();

    void cancelVehicleTasks();

    boolean isVehicleFeatureEnabled();
}
