/*
 * Maps each server region constant to the key string returned by getName, which can differ from
 * the constant identifier returned by name().
 */
package com.briratro.reveal.driver.data.db.model.types;

public enum RegionString {

    DEV("DEV"),
    Eddie_PC("Test_PC"),
    AP_LIVE("AP_LIVE"),
    EU_TEST("EU_TEST"),
    US_TEST("US_TEST"),
    EU_LIVE("EU_LIVE"),
    US_LIVE("US_LIVE");

    private String name;

    private RegionString(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
