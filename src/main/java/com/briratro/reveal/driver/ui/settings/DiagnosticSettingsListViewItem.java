/*
 * Holds a diagnostic row's title and its value text, set once in the constructor and shown by
 * DiagnosticSettingsListAdapter.
 */
package com.briratro.reveal.driver.ui.settings;

public class DiagnosticSettingsListViewItem {
    private final String itemTitle;
    private final String itemAdditionalInfo;

    public DiagnosticSettingsListViewItem(String itemTitle, String itemAdditionalInfo) {
        this.itemTitle = itemTitle;
        this.itemAdditionalInfo = itemAdditionalInfo;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemAdditionalInfo() {
        return itemAdditionalInfo;
    }
}
