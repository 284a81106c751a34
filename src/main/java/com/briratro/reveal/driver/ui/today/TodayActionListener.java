/*
 * Host-activity callbacks; TodayFragment calls the three selection methods when a tile is clicked.
 */
package com.briratro.reveal.driver.ui.today;

public interface TodayActionListener {
    void onStopsInfoSelected();

    void onScorecardInfoSelected();

    void onVehicleInfoSelected();

    void redrawTiles();
}
