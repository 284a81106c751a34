/*
 * Lists the three groups of the current stops list and turns each into its localized header title
 * through the given Context; the default branch returns an empty string.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;

import com.briratro.reveal.driver.R;

public enum CurrentHeader {
    OUTSTANDING, TODAY, TOMORROW;

    public String getStringText(Context context) {
        switch (this) {
            case OUTSTANDING:
                return context.getString(R.string.stops_header_title_outstanding);
            case TODAY:
                return context.getString(R.string.stops_header_title_today);
            case TOMORROW:
                return context.getString(R.string.stops_header_title_tomorrow);
            default:
                return "";
        }
    }
}
