/*
 * Tabs of the stops screen, each holding its title string resource. The ordinal serves as the tab
 * index in StopsTabBarLayout.
 */
package com.briratro.reveal.driver.ui.stops;

import com.briratro.reveal.driver.R;

public enum StopsTab {
    HISTORY(R.string.stops_tab_title_history),
    CURRENT(R.string.stops_tab_title_current);

    private int tabTitleId;

    StopsTab(int tabTitleId) {
        this.tabTitleId = tabTitleId;
    }

    public int getTabTitleId() {
        return tabTitleId;
    }
}
