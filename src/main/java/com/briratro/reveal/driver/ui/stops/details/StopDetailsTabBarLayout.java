/*
 * Tab bar for the stop-details screen that builds one StopDetailsTabItemView per StopDetailsTab,
 * indexed by the tab's ordinal. Clicks on the map and directions tabs go to
 * StopDetailsTabBarListener, the list tab is disabled, and code sets the selection by tab.
 */
package com.briratro.reveal.driver.ui.stops.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.briratro.reveal.driver.ui.views.TabBarLayout;

public class StopDetailsTabBarLayout extends TabBarLayout {

	private StopDetailsTabBarListener stopDetailsTabBarListener;

	public StopDetailsTabBarLayout(Context context) {
		super(context);
		init();
	}

	public StopDetailsTabBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StopDetailsTabBarLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setTouchSelectEnabled(false);
		// Tabs are built only if the bar has no children at construction time.
		if (getChildCount() == 0) {
			StopDetailsTab[] tabs = StopDetailsTab.values();
			for (StopDetailsTab tab : tabs) {
				StopDetailsTabItemView tabView = new StopDetailsTabItemView(getContext());
				tabView.setImageButtonResource(tab.getDrawableResId());
				addTabView(tabView, tab.ordinal());
				
				if (tab == StopDetailsTab.MAP) {
					// The listener field is read at click time, so setStopDetailsTabBarListener
					// may be called after construction; with no listener, the click is ignored.
					tabView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (stopDetailsTabBarListener != null) {
								stopDetailsTabBarListener.onGoogleMapClicked();
							}
						}
					});
				} else if (tab == StopDetailsTab.DIRECTIONS) {
					tabView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (stopDetailsTabBarListener != null) {
								stopDetailsTabBarListener.onGoogleMapDirectionsClicked();
							}
						}
					});
				} else if (tab == StopDetailsTab.LIST) {
					// Both the item and its inner image button are disabled, since clicks go to
					// the image button rather than to the item.
					tabView.setEnabled(false);
					tabView.setImageButtonEnabled(false);
				}
				
			}
		}
	}

	public void setSelectedTab(StopDetailsTab tab) {
		setSelectedTab(tab.ordinal());
	}

	@Override
	public StopDetailsTabItemView getTabView(int index) {
		// The cast holds as long as every tab view is a StopDetailsTabItemView, which is what init
		// creates.
		return (StopDetailsTabItemView) super.getTabView(index);
	}
	
	public void setStopDetailsTabBarListener(StopDetailsTabBarListener stopDetailsTabBarListener) {
		this.stopDetailsTabBarListener = stopDetailsTabBarListener;
	}
	
	public interface StopDetailsTabBarListener {
		
		void onGoogleMapClicked();
		void onGoogleMapDirectionsClicked();
	}
}
