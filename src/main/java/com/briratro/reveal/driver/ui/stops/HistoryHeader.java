/*
 * Turns each history group into its header title, using string resources for today and yesterday
 * and a formatted date for the oldest group.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;

public enum HistoryHeader {
    TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY;

    public String getStringText(Context context) {
        switch (this) {
            case TODAY:
                return context.getString(R.string.stops_header_title_today);
            case YESTERDAY:
                return context.getString(R.string.stops_header_title_yesterday);
            case DAY_BEFORE_YESTERDAY:
                // The title is computed on each call from DateUtils' local time 48 hours back,
                // shown in the user's date format.
                return DateUtils.formatDate(DateUtils.getLocalPastDateTime48Hours(), AppUiUtils.getUserDateFormat());
            default:
                return "";
        }
    }
}
