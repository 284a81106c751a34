/*
 * Formats numeric values as whole-number distances. The unit is read from the DriverConfiguration
 * once, in the constructor. Both format overloads convert the value with Utils.Convert.toDistance
 * and append it truncated to an int.
 */
package com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting;

import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.util.Utils;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class DistanceFormat extends DecimalFormat {

    /**
     * Captured at construction, so later changes to the configuration's unit are not seen by this
     * instance.
     */
    private final DistanceUnit distanceUnit;

    public DistanceFormat(DriverConfiguration driverConfiguration) {
        this.distanceUnit = driverConfiguration.getDistanceUnit();
    }

    @Override
    public StringBuffer format(double doubleValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        // The int cast drops the fraction rather than rounding, so a converted 12.9 appends "12".
        // The FieldPosition argument is not used.
        return stringBuffer.append(String.valueOf((int) Utils.Convert.toDistance(doubleValue, this.distanceUnit)));
    }

    @Override
    public StringBuffer format(long longValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        return stringBuffer.append(String.valueOf((int) Utils.Convert.toDistance(longValue, this.distanceUnit)));
    }
}
