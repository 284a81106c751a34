/*
 * Tab bar that fills itself with one StopsTabItemView per StopsTab, with capitalized titles,
 * placing each tab at the index equal to its enum ordinal. setSelectedTab maps a StopsTab to that
 * index, so reordering the enum constants reorders the tabs and their selection indexes together.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;
import android.util.AttributeSet;

import com.briratro.reveal.driver.ui.views.TabBarLayout;

public class StopsTabBarLayout extends TabBarLayout {

    public StopsTabBarLayout(Context context) {
        super(context);
        init();
    }

    public StopsTabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StopsTabBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Only add tabs if they are not already added
        if (this.getChildCount() == 0) {
            for (StopsTab tab : StopsTab.values()) {
                StopsTabItemView tabView = new StopsTabItemView(getContext(),
                        getContext().getString(tab.getTabTitleId()));
                tabView.setTitleCaps(true);
                this.addTabView(tabView, tab.ordinal());
            }
        }
    }

    public void setSelectedTab(StopsTab tab) {
        setSelectedTab(tab.ordinal());
    }

    @Override
    public StopsTabItemView getTabView(int tabIndex) {
        // The cast holds only while every tab view added is a StopsTabItemView.
        return (StopsTabItemView) super.getTabView(tabIndex);
    }

}
