// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HILabels of Highcharts Android (a renderer,
// not served); written from its callers: the style of an axis' labels.
package com.highsoft.highcharts.common.hichartsclasses;

public class HILabels {

    private HICSSObject style;

    public HICSSObject getStyle() {
        return style;
    }

    public void setStyle(HICSSObject style) {
        this.style = style;
    }
}
