// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HISeries of Highcharts Android (a renderer,
// not served); written from its callers: one data series (name, colour, values, tooltip).
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;
import com.highsoft.highcharts.common.HIColor;

public class HISeries {

    private String name;
    private HIColor color;
    private ArrayList<Double> data;
    private HITooltip tooltip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HIColor getColor() {
        return color;
    }

    public void setColor(HIColor color) {
        this.color = color;
    }

    public ArrayList<Double> getData() {
        return data;
    }

    public void setData(ArrayList<Double> data) {
        this.data = data;
    }

    public HITooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }
}
