/*
 * Base type for today-page tiles. Each subclass builds its own list-row view and reports a type
 * tag, which the adapter uses for view recycling and the fragment uses for click routing.
 */
package com.briratro.reveal.driver.ui.tiles;

import android.view.View;
import android.view.ViewGroup;

public abstract class InfoTile {

    /**
     * Identifier for the views for this InfoTile
     */
    public enum Type {
        STOP,
        SCORECARD,
        VEHICLE_INFO
    }

    public abstract View getView(View convertView, ViewGroup parent);

    public abstract Type getViewType();

    /**
     * Two tiles of the same class and type are equal whatever data they hold, which lets the
     * adapter's update find and replace the older tile of that kind.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InfoTile infoTile = (InfoTile) o;
        return getViewType() == infoTile.getViewType();
    }

    @Override public int hashCode() {
        return getViewType().hashCode();
    }
}
