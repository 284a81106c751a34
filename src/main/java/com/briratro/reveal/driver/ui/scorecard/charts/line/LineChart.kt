/*
 * Extends Chart with one call that switches the point tooltips to a time-of-day display.
 */
package com.briratro.reveal.driver.ui.scorecard.charts.line

import com.briratro.reveal.driver.ui.scorecard.charts.Chart

interface LineChart: Chart {
    fun setTimeOfDayFormatToPointTooltip()
}
