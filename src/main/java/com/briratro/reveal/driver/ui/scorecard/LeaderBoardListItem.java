/*
 * Item models for the leaderboard list. Each item carries a fixed Type that an adapter maps to a
 * row layout. DriverEntry wraps one driver's metric, TitleBar holds a header title with a
 * changeable loading or warning state, and Placeholder is an empty row.
 */
package com.briratro.reveal.driver.ui.scorecard;

import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;

public class LeaderBoardListItem {

	public static class DriverEntry extends LeaderBoardListItem.ListItem {

		private final LeaderBoardMetric driver;

		public DriverEntry(LeaderBoardMetric driver) {
			super(Type.ITEM_TYPE_DRIVER);
			this.driver = driver;
		}

		public LeaderBoardMetric getDriver() {
			return driver;
		}
	}

	public static class ListItem {

		private final Type type;

		/**
		 * Each subclass passes its own fixed Type here, and the type is never changed afterwards.
		 */
		protected ListItem(Type type) {
			this.type = type;
		}

		public Type getType() {
			return this.type;
		}

		public static enum Type {
			ITEM_TYPE_TITLE, ITEM_TYPE_DRIVER, ITEM_TYPE_PLACEHOLDER
		}

	}

	public static class TitleBar extends ListItem {

		public static enum State {
			STATE_NORMAL, STATE_LOADING, STATE_WARNING
		}

		private final String title;
		/**
		 * The only mutable field in these items. It starts as STATE_NORMAL and can be changed
		 * after the item is already in a list.
		 */
		private State state;

		public TitleBar(String title) {
			super(Type.ITEM_TYPE_TITLE);
			this.title = title;
			state = State.STATE_NORMAL;
		}

		public String getTitle() {
			return title;
		}

		public State getState() {
			return state;
		}

		public void setState(State state) {
			this.state = state;
		}
	}

	public static class Placeholder extends ListItem {

		public Placeholder() {
			super(Type.ITEM_TYPE_PLACEHOLDER);
		}
	}
}
