/*
 * Carries a show-or-hide flag and, optionally, the Class that raised it. The one-argument
 * constructor leaves caller null, so code reading getCaller must allow for null.
 */
package com.briratro.reveal.driver.eventbus.map;

public class MapActionEvent {
    private boolean isShow;
    private Class caller;

    public boolean isShow() {
        return isShow;
    }

    public MapActionEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public MapActionEvent(boolean isShow, Class caller) {
        this.isShow = isShow;
        this.caller = caller;
    }

    public Class getCaller() {
        return caller;
    }
}
