/*
 * Formats numeric values as duration text through Utils.Time.toDuration. The stored Context is
 * passed along on each call, and both overloads append the text to the given buffer.
 */
package com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting;

import android.content.Context;

import com.briratro.reveal.driver.util.Utils;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class DurationFormat extends DecimalFormat {

    private final Context context;

    public DurationFormat(Context context) {
        this.context = context;
    }

    @Override
    public StringBuffer format(double doubleValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        // The cast to int drops any fraction before the value is turned into duration text.
        stringBuffer.append(Utils.Time.toDuration(this.context, (int) doubleValue));
        return stringBuffer;
    }

    @Override
    public StringBuffer format(long longValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        stringBuffer.append(Utils.Time.toDuration(this.context, (int) longValue));
        return stringBuffer;
    }
}
