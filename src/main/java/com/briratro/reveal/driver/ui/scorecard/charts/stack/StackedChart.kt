/*
 * Adds to Chart a way to set or clear a legend suffix.
 */
package com.briratro.reveal.driver.ui.scorecard.charts.stack

import com.briratro.reveal.driver.ui.scorecard.charts.Chart

interface StackedChart : Chart {
    fun addLegendSuffix(string: String)
    fun disableLegendSuffix()
}
