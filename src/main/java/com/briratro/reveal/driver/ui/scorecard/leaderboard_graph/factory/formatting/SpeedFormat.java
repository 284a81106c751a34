/*
 * Formats numeric values as whole-number speeds. The unit is read from the DriverConfiguration
 * once, in the constructor, and both overloads convert each value with Utils.Convert.toSpeed.
 */
package com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting;

import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.briratro.reveal.driver.util.Utils;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class SpeedFormat extends DecimalFormat {

    /**
     * Captured once, so a later change of speed unit needs a new SpeedFormat.
     */
    private final SpeedUnit speedUnit;

    public SpeedFormat(DriverConfiguration driverConfiguration) {
        this.speedUnit = driverConfiguration.getSpeedUnit();
    }

    @Override
    public StringBuffer format(double doubleValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        // Truncated to int after conversion, so a converted 54.7 appends "54".
        return stringBuffer.append(String.valueOf((int) Utils.Convert.toSpeed(doubleValue, this.speedUnit)));
    }

    @Override
    public StringBuffer format(long longValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        return stringBuffer.append(String.valueOf((int) Utils.Convert.toSpeed(longValue, this.speedUnit)));
    }
}
