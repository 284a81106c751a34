/*
 * Holds one row of the settings list: an arrow icon, a title and an additional-info line, each set
 * once in the constructor and read through getters. SettingsListFragment uses the title for its
 * fallback toast.
 */
package com.briratro.reveal.driver.ui.settings;

import android.graphics.drawable.Drawable;

public class SettingsListViewItem {
    private final Drawable arrowIcon;
    private final String itemTitle;
    private final  String itemAdditionalInfo;

    public SettingsListViewItem(Drawable arrowIcon, String itemTitle, String itemAdditionalInfo) {
        this.arrowIcon = arrowIcon;
        this.itemTitle = itemTitle;
        this.itemAdditionalInfo = itemAdditionalInfo;
    }

    public Drawable getArrowIcon() {
        return arrowIcon;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemAdditionalInfo() {
        return itemAdditionalInfo;
    }
}
