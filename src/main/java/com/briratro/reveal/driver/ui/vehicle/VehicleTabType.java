/*
 * Lists the three vehicle list tabs and maps each to its title string and its position, from 0 for
 * RECENT to 2 for SEARCH.
 */
package com.briratro.reveal.driver.ui.vehicle;

import com.briratro.reveal.driver.R;

enum VehicleTabType {
    RECENT,
    NEARBY,
    SEARCH;


    public int getTabTitleId() {
        switch(this){
            case RECENT:
                return R.string.vehicle_tab_title_recent;
            case NEARBY:
                return R.string.vehicle_tab_title_nearby;
            case SEARCH:
                return R.string.vehicle_tab_title_search;
            default:
                return 0;
        }
    }

    public int getTabIndex() {
        switch(this){
            case RECENT:
            // RECENT shares the default branch, so index 0 is returned for it.
            default:
                return 0;
            case NEARBY:
                return 1;
            case SEARCH:
                return 2;
        }
    }
}
