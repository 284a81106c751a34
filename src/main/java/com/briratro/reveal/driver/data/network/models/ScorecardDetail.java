/*
 * Wraps a list of dated scorecard entries; the getter hands back the stored list itself, not a
 * copy.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ScorecardDetail {

    @Expose private ArrayList<ScorecardEntity> entities;

    public ArrayList<ScorecardEntity> getEntities() {
        return entities;
    }

    public ScorecardDetail(ArrayList<ScorecardEntity> entities) {
        this.entities = entities;
    }
}
