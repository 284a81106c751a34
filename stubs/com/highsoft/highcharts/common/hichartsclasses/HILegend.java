// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HILegend of Highcharts Android (a renderer,
// not served); written from its callers: whether the legend is shown and its item style.
package com.highsoft.highcharts.common.hichartsclasses;

public class HILegend {

    private Boolean enabled;
    private HICSSObject itemStyle;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public HICSSObject getItemStyle() {
        return itemStyle;
    }

    public void setItemStyle(HICSSObject itemStyle) {
        this.itemStyle = itemStyle;
    }
}
