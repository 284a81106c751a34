// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HICSSObject of Highcharts Android (a renderer,
// not served); written from its callers: a CSS style (colour, font size, font family).
package com.highsoft.highcharts.common.hichartsclasses;

public class HICSSObject {

    private String color;
    private String fontSize;
    private String fontFamily;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }
}
