/*
 * Holds one display settings row: a fixed title and the switch state the row starts with.
 */
package com.briratro.reveal.driver.ui.settings;

public class DisplaySettingsListViewItem {

	private boolean isEnabled;
	private final String itemTitle;

	public DisplaySettingsListViewItem(String itemTitle, boolean isChecked) {
		this.itemTitle = itemTitle;
		this.isEnabled = isChecked;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public String getItemTitle() {
		return itemTitle;
	}
}
