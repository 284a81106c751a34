/*
 * Defines the three stop-details tabs in display order. Each ordinal doubles as the tab index in
 * StopDetailsTabBarLayout, and each tab carries its button's drawable selector.
 */
package com.briratro.reveal.driver.ui.stops.details;

import com.briratro.reveal.driver.R;

enum StopDetailsTab {

	// @formatter:off
	LIST(R.drawable.stop_details_list_button_selector),
	DIRECTIONS(R.drawable.stop_details_directions_button_selector),
	MAP(R.drawable.stop_details_map_button_selector);
	// @formatter:on

	private int drawableResId;

	private StopDetailsTab(int drawableResId) {
		this.drawableResId = drawableResId;
	}

	public int getDrawableResId() {
		return drawableResId;
	}
}
