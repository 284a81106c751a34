/*
 * Two leaderboard tabs and their mappings. getTabIndex and getTabTypeByIndex convert between a tab
 * and its position (CHART is 0, LEADERBOARD is 1), and the two drawable getters return each tab's
 * icons.
 */
package com.briratro.reveal.driver.ui.scorecard;

import com.briratro.reveal.driver.R;

public enum LeaderBoardTabType {

	CHART, LEADERBOARD;

	public int getTabIndex() {
		switch (this) {
		case LEADERBOARD:
			return 1;
		case CHART:
		default:
			return 0;
		}
	}

	/**
	 * Any index other than 1, including negative values, falls back to CHART.
	 */
	public static LeaderBoardTabType getTabTypeByIndex(int index) {
		switch (index) {
		case 1:
			return LEADERBOARD;
		case 0:
		default:
			return CHART;
		}
	}

	public int getInactiveDrawable() {
		switch (this) {

		case LEADERBOARD:
			return R.drawable.leaderboard_icon;
		case CHART:
		default:
			return R.drawable.linechart_icon;
		}
	}

	public int getActiveDrawable() {
		switch (this) {
		case LEADERBOARD:
			return R.drawable.leaderboard_icon_active;
		case CHART:
		default:
			return R.drawable.linechart_icon_active;
		}
	}
}
