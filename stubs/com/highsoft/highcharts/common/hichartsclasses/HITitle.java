// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HITitle of Highcharts Android (a renderer,
// not served); written from its callers: a title text and its style.
package com.highsoft.highcharts.common.hichartsclasses;

public class HITitle {

    private String text;
    private HICSSObject style;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HICSSObject getStyle() {
        return style;
    }

    public void setStyle(HICSSObject style) {
        this.style = style;
    }
}
