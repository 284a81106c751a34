/*
 * Wraps a Highcharts view in a ConstraintLayout and drives it as a stacked column chart. The init
 * block inflates the layout, then setupChartStyle installs options with one x axis, one y axis, an
 * empty series list and a shared white text style, and hides drawing. Each override reads the
 * view's current options, changes them, re-enables drawing and assigns the options back so the
 * chart shows the change. Call addSeries before the suffix methods, because those methods only
 * touch series that already exist.
 */
package com.briratro.reveal.driver.ui.scorecard.charts.stack

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.briratro.reveal.driver.R
import com.highsoft.highcharts.common.HIColor
import com.highsoft.highcharts.common.hichartsclasses.HICSSObject
import com.highsoft.highcharts.common.hichartsclasses.HIChart
import com.highsoft.highcharts.common.hichartsclasses.HIColumn
import com.highsoft.highcharts.common.hichartsclasses.HICredits
import com.highsoft.highcharts.common.hichartsclasses.HIExporting
import com.highsoft.highcharts.common.hichartsclasses.HILabels
import com.highsoft.highcharts.common.hichartsclasses.HILegend
import com.highsoft.highcharts.common.hichartsclasses.HIOptions
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions
import com.highsoft.highcharts.common.hichartsclasses.HISeries
import com.highsoft.highcharts.common.hichartsclasses.HITitle
import com.highsoft.highcharts.common.hichartsclasses.HITooltip
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis
import kotlinx.android.synthetic.main.hi_chart_view.*

class StackedChartView : ConstraintLayout, StackedChart {

    // Shared by the chart title, the axis labels, the legend items and y-axis titles made later.
    // It is set from init, so it exists before any override runs.
    private lateinit var axisStyle: HICSSObject

    init {
        // Must run before setupChartStyle, since hi_chart_view is looked up among the children
        // this inflation adds.
        inflate(context, R.layout.hi_chart_view, this)
        setupChartStyle()
    }

    // A null context fails here with IllegalArgumentException instead of reaching the superclass.
    constructor(context: Context?, attrs: AttributeSet?) : super(requireNotNull(context), attrs)

    private fun setupChartStyle() {
        // Keeps the empty chart from drawing until the first data or label update sets this back
        // to false.
        hi_chart_view.setWillNotDraw(true)

        val options = HIOptions()

        axisStyle = HICSSObject()
        axisStyle.color = "rgb(255, 255, 255)"
        axisStyle.fontSize = "12px"
        axisStyle.fontFamily = "Arial"

        val title = HITitle()
        title.text = ""
        title.style = axisStyle
        options.title = title

        val yAxis = HIYAxis()
        val ytitle = HITitle()
        yAxis.title = ytitle

        val ylabels = HILabels()
        yAxis.labels = ylabels
        yAxis.labels.style = axisStyle

        val yAxisArray = arrayListOf(yAxis)
        options.setYAxis(yAxisArray)

        val xAxis = HIXAxis()
        val xTitle = HITitle()
        xAxis.title = xTitle

        val xLabels = HILabels()
        xAxis.labels = xLabels
        xAxis.labels.style = axisStyle

        val xAxisArray = arrayListOf(xAxis)
        options.setXAxis(xAxisArray)

        val exporting = HIExporting()
        exporting.enabled = false
        options.exporting = exporting

        val credits = HICredits()
        credits.enabled = false
        options.credits = credits

        options.chart = HIChart()
        // Alpha 0 makes the background fully transparent, so the parent layout shows through.
        options.chart.backgroundColor = HIColor.initWithRGBA(255, 255, 255, 0.0)

        val series = ArrayList<HISeries>(arrayListOf())
        options.setSeries(series)

        options.legend = HILegend()
        options.legend.enabled = true
        options.legend.itemStyle = axisStyle

        val plotOption = HIPlotOptions()

        plotOption.column = HIColumn()
        // With "normal" stacking, the columns of each series at the same category sit on top of
        // each other instead of side by side.
        plotOption.column.stacking = "normal"

        options.plotOptions = plotOption

        options.series = arrayListOf<HISeries>()

        hi_chart_view.options = options
    }

    override fun addSeries(seriesScore: ArrayList<Double>, seriesName: String, seriesColor: Int) {
        hi_chart_view.setWillNotDraw(false)
        val options = hi_chart_view.options

        val col: Int = seriesColor
        // For an opaque color such as 0xFFFF8800, toHexString gives "ffff8800", and dropping the
        // first two characters leaves "ff8800".
        val hexString: String = java.lang.Integer.toHexString(col).substring(2) // remove alpha channel

        val hiSeries = HIColumn()
        hiSeries.data = seriesScore
        hiSeries.color = HIColor.initWithHexValue(hexString)
        hiSeries.name = seriesName

        // The new column is appended to the existing series list, so series stack in the order
        // they were added.
        val series = options.series
        series.add(hiSeries)
        hi_chart_view.options = options
    }

    override fun updateXAxisLabels(xAxisLabels: ArrayList<String>) {
        hi_chart_view.setWillNotDraw(false)
        val options = hi_chart_view.options
        // Relies on setupChartStyle having installed exactly one HIXAxis at index 0.
        val xAxis: HIXAxis = options.xAxis[0] as HIXAxis
        // Category i labels the i-th value of every series.
        xAxis.categories = xAxisLabels
        hi_chart_view.options = options
    }

    override fun updateYAxisLabel(yAxisLabel: String) {
        hi_chart_view.setWillNotDraw(false)
        val options = hi_chart_view.options

        // A new title is built on each call and reuses axisStyle, so the y-axis title keeps the
        // same white 12px Arial text.
        val yAxisTitle = HITitle()
        yAxisTitle.text = yAxisLabel
        yAxisTitle.style = axisStyle

        val yAxis: HIYAxis = options.yAxis[0] as HIYAxis
        yAxis.title = yAxisTitle
        hi_chart_view.options = options
    }

    override fun addLegendSuffix(string: String) {
        hi_chart_view.setWillNotDraw(false)
        val options = hi_chart_view.options

        val hiTooltip = HITooltip()
        hiTooltip.valueSuffix = string

        // Only one series gets the suffix: the first when there is one series, the second when
        // there are two. With zero series, or three or more, nothing changes.
        if (options.series.size == 1) {
            val first = options.series[0]
            first.tooltip = hiTooltip
        } else  if (options.series.size == 2) {
            val second = options.series[1]
            second.tooltip = hiTooltip
        }
        hi_chart_view.options = options
    }

    override fun disableLegendSuffix() {
        hi_chart_view.setWillNotDraw(false)
        val options = hi_chart_view.options

        // An empty tooltip replaces the one holding the suffix, and it goes to the same series
        // that addLegendSuffix picks.
        val hiTooltip = HITooltip()

        if (options.series.size == 1) {
            val first = options.series[0]
            first.tooltip = hiTooltip
        } else  if (options.series.size == 2) {
            val second = options.series[1]
            second.tooltip = hiTooltip
        }
        hi_chart_view.options = options
    }
}
