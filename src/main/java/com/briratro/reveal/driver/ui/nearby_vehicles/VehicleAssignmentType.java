/*
 * Two vehicle assignment kinds, each mapped to a tab title string resource and a tab position:
 * TIME first, JOURNEY second.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import com.briratro.reveal.driver.R;

enum VehicleAssignmentType {
    TIME, JOURNEY;

    public int getTabTitleId() {
        switch (this) {
            case TIME:
                return R.string.time_label;
            case JOURNEY:
                return R.string.journey_label;
        }
        // Java requires a return after a switch statement; neither constant reaches it.
        return 0;
    }

    public int getTabIndex() {
        switch (this) {
            case TIME:
                return 0;
            case JOURNEY:
                return 1;
        }
        return 0;
    }
}
