/*
 * A named on/off feature switch for an account, ordered by name so lists of features can be
 * sorted.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public class AccountFeature implements Comparable<AccountFeature> {

    @Expose private String name;
    @Expose private boolean enabled;

    public String getName() {
        return name;
    }
    public boolean isEnabled() {
        return enabled;
    }

    public AccountFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Orders by name alone with String.compareTo, which is case-sensitive; the enabled flag plays
     * no part, and a null name throws NullPointerException.
     */
    @Override
    public int compareTo(AccountFeature accountFeature) {
        return name.compareTo(accountFeature.getName());
    }
}
