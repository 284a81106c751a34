/*
 * Sorts stops by status date with the newest first, because s2 is passed before s1. Joda's
 * comparator treats a null date as the current time.
 */
package com.briratro.reveal.driver.ui.stops;

import com.briratro.reveal.driver.data.db.model.Stop;

import java.util.Comparator;

import org.joda.time.DateTimeComparator;

public class StopsStatusDateComparator implements Comparator<Stop> {
    private static final DateTimeComparator DATE_TIME_COMPARATOR = DateTimeComparator.getInstance();

    @Override
    public int compare(Stop s1, Stop s2) {
        return DATE_TIME_COMPARATOR.compare(s2.getStatusDateUtc(), s1.getStatusDateUtc());
    }

}
