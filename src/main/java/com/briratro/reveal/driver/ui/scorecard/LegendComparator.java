/*
 * Orders map entries by Integer key in ascending order and ignores the View values.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.view.View;

import java.util.Comparator;
import java.util.Map;

public class LegendComparator implements Comparator<Map.Entry<Integer, View>> {

	@Override
	public int compare(Map.Entry<Integer, View> one,
			Map.Entry<Integer, View> two) {

		if (one.getKey() < two.getKey()) {
			return -1;
		}
		// intValue compares the numbers; == on two Integer objects compares references.
		if (one.getKey().intValue() == two.getKey().intValue()) {
			return 0;
		}
		return 1;
	}

}
