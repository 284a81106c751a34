/*
 * Sorts stops by ascending local order, returning -1, 0 or 1. Equal orders tie, so a stable sort
 * keeps them in input order.
 */
package com.briratro.reveal.driver.ui.stops;

import com.briratro.reveal.driver.data.db.model.Stop;

import java.util.Comparator;

public class StopsLocalOrderComparator implements Comparator<Stop> {

    @Override
    public int compare(Stop s1, Stop s2) {
        if (s1.getLocalOrder() < s2.getLocalOrder()) {
            return -1;
        } else if(s1.getLocalOrder() == s2.getLocalOrder()) {
            return 0;
        }
        return 1;
    }

}
