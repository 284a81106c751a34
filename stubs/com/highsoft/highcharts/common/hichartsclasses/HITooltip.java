// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HITooltip of Highcharts Android (a renderer,
// not served); written from its callers: a tooltip's point formatter (JavaScript) and value suffix.
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.core.HIFunction;

public class HITooltip {

    private HIFunction pointFormatter;
    private String valueSuffix;

    public HIFunction getPointFormatter() {
        return pointFormatter;
    }

    public void setPointFormatter(HIFunction pointFormatter) {
        this.pointFormatter = pointFormatter;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }
}
