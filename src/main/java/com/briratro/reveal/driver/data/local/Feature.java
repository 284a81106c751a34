package com.briratro.reveal.driver.data.local;

/**
 * Features an account can have switched on. The server sends the account's features by name
 * (featureControl[].name), and Account.isFeatureEnabled matches them against getName() ignoring
 * case.
 */
public enum Feature {

    FEATURE_STOPS("stops"),
    FEATURE_VEHICLE_ASSIGN("vehicle_assign"),
    FEATURE_SCORECARD("scorecard"),
    FEATURE_LEADERBOARD("leaderboard"),
    FEATURE_ROADSIDE_ASSISTANCE("roadside_assistance");

    private String name;

    private Feature(String name) {
        this.name = name;
    }

    /**
     * The feature's name as the server sends it; a constant's name() differs from it.
     */
    public String getName() {
        return name;
    }
}
