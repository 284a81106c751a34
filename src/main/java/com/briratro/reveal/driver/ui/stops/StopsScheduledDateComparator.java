/*
 * Sorts stops by scheduled UTC date and time, earliest first, and puts stops with no scheduled
 * date after all dated ones. compareDateOnly compares two DateTimes by calendar date alone, so two
 * times on the same day compare as 0.
 */
package com.briratro.reveal.driver.ui.stops;

import com.briratro.reveal.driver.data.db.model.Stop;

import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class StopsScheduledDateComparator implements Comparator<Stop> {
    private static final DateTimeComparator DATE_TIME_COMPARATOR = DateTimeComparator.getInstance();
    private static final DateTimeComparator DATE_ONLY_COMPARATOR = DateTimeComparator.getDateOnlyInstance();

    @Override
    public int compare(Stop s1, Stop s2) {
        // Stops with null scheduled dates and times are placed last.
        if (null != s1.getScheduledDateUtc() && null != s2.getScheduledDateUtc()) {
            return DATE_TIME_COMPARATOR.compare(s1.getScheduledDateUtc(), s2.getScheduledDateUtc());
        } else if (null == s1.getScheduledDateUtc() && null == s2.getScheduledDateUtc()) {
            return 0;
        } else if (null == s1.getScheduledDateUtc()) {
            // Undated s1 against dated s2 gives 1 and moves s1 later. The reverse case falls
            // through to -1.
            return 1;
        }
        return -1;
    }

    public static int compareDateOnly(DateTime d1, DateTime d2) {
        return DATE_ONLY_COMPARATOR.compare(d1, d2);
    }
}
