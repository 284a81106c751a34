/*
 * Accepts new badge text, possibly null, for the menu tile with the given tag.
 */
package com.briratro.reveal.driver.ui.nav;

import androidx.annotation.Nullable;

public interface MenuUpdateListener {
    void updateBadgeText(String tag, @Nullable String badgeTxt);
}
