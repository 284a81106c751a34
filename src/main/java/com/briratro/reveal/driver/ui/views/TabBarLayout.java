/*
 * A horizontal LinearLayout whose tabs each take an equal share of the width. addTabView gives
 * each tab a touch listener bound to the position it was added with; a touch tells the TabListener
 * and then moves the selected state to that tab. setSelectedTab moves the selection without
 * notifying the listener. selectedPosition tracks the single selected child by index.
 */
package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal bar of equally weighted tab views
 */
public class TabBarLayout extends LinearLayout {

    /**
     * Event listener for when a tab is pressed
     */
    public interface TabListener {
        void onTabSelected(TabBarLayout tabBarLayout, int position);
    }

    /**
     * -1 means that no tab has been selected yet, so there is no previous tab to unselect.
     */
    private int selectedPosition = -1;
    private boolean isTouchSelectEnabled = true;

    private TabListener tabListener;

    public TabBarLayout(Context context) {
        this(context, null);
    }

    public TabBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean isTouchSelectEnabled() {
        return isTouchSelectEnabled;
    }

    public void setTouchSelectEnabled(boolean touchSelectEnabled) {
        isTouchSelectEnabled = touchSelectEnabled;
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        removeAllViews();
    }

    /**
     * Set a tab selection listener
     */
    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Selects the tab at the given position
     */
    public void setSelectedTab(int position) {
        // Changes the selection only; the TabListener is not called on this path.
        onTabSelected(position);
    }

    /**
     * Marks the given tab as selected and unselects the previous one
     */
    private void onTabSelected(int position) {
        // Unselect last
        if (selectedPosition >= 0) {
            // Relies on selectedPosition still being a valid child index; getChildAt returns null
            // for an index that does not exist.
            View oldView = getChildAt(selectedPosition);
            oldView.setSelected(false);
        }
        selectedPosition = position;

        // Set new position
        View newView = getChildAt(position);
        newView.setSelected(true);
    }

    /**
     * Add a child tab
     */
    public void addTabView(View tabView, int position) {
        // Default size
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        // The position stored in the listener is the caller's value, not the child index, so the
        // two must agree or touches will select the wrong child.
        tabView.setOnTouchListener(new TabItemTouchListener(position));
        addView(tabView, layoutParams);
        // Update the bar
        float maxWeight = getChildCount();
        setWeightSum(maxWeight);
    }

    public View getTabView(int position) {
        if (getChildCount() > position) {
            return getChildAt(position);
        }
        throw new IllegalArgumentException("Invalid position " + position + ", size is: " + getChildCount());
    }

    /**
     * Listens for touches on each of the tabs
     */
    private class TabItemTouchListener implements OnTouchListener {
        private int position;

        public TabItemTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed; onTouch runs for every MotionEvent, so
            // one gesture can notify the listener several times.
            if (!isTouchSelectEnabled) {
                return false;
            }

            if (tabListener != null) {
                // The listener is told before the selected state changes, so inside the callback
                // the previous tab is still selected.
                tabListener.onTabSelected(TabBarLayout.this, position);
            }
            onTabSelected(position);
            return false;
        }
    }
}
