// Stand-in for the Kotlin Android Extensions synthetic view properties of layout hi_chart_view (the
// plugin is gone from current Kotlin); gives the view with id hi_chart_view to code inside a View.
package kotlinx.android.synthetic.main.hi_chart_view

import android.view.View
import com.briratro.reveal.driver.R
import com.highsoft.highcharts.core.HIChartView

val View.hi_chart_view: HIChartView
    get() = checkNotNull(findViewById<HIChartView>(R.id.hi_chart_view)) { "No view hi_chart_view in this view" }
