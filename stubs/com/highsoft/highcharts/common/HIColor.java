// Stand-in for com.highsoft.highcharts.common.HIColor of Highcharts Android (a renderer, not served);
// written from its callers: holds a colour given as RGBA or as a hex value.
package com.highsoft.highcharts.common;

public class HIColor {

    private final String value;

    private HIColor(String value) {
        this.value = value;
    }

    public static HIColor initWithRGBA(int red, int green, int blue, double alpha) {
        return new HIColor("rgba(" + red + ", " + green + ", " + blue + ", " + alpha + ")");
    }

    /** Hex digits with or without a leading '#', e.g. "3366cc". */
    public static HIColor initWithHexValue(String hex) {
        return new HIColor(hex.startsWith("#") ? hex : "#" + hex);
    }

    /** The colour in CSS form, e.g. "#3366cc" or "rgba(255, 255, 255, 0.0)". */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
