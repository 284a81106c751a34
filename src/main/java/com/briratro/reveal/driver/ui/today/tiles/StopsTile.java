/*
 * Shows a stop's distance, time and number as a tile, each passed in already formatted as text.
 * getView inflates the stops layout only when no recycled row is given and keeps the three text
 * views in a holder stored as the row's tag. It writes the three strings on every call, so a
 * reused row never keeps old values.
 */
package com.briratro.reveal.driver.ui.today.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.tiles.InfoTile;

/**
 * Stops tile.
 */
public class StopsTile extends InfoTile {

    private final LayoutInflater inflater;
    private final String distance;
    private final String time;
    private final String number;

    /**
     * The strings are stored unchanged and shown as they are on every bind.
     */
    public StopsTile(final Context context, final String distance, final String time, final String number) {
        this.inflater = LayoutInflater.from(context);
        this.distance = distance;
        this.time = time;
        this.number = number;
    }

    public static StopsTile create(final Context context, final String distance, final String time, final String number) {
        return new StopsTile(context, distance, time, number);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;

        if (null == convertView) {
            view = inflater.inflate(R.layout.view_info_tile_stops, parent, false);
            viewHolder = new ViewHolder(
                    (TextView) view.findViewById(R.id.info_tile_stop_distance),
                    (TextView) view.findViewById(R.id.info_tile_stop_time),
                    (TextView) view.findViewById(R.id.info_tile_stop_num));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The tag cast assumes the recycled row came from this class's layout.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind, not only after inflation, because a recycled row may still hold
        // another tile's text.
        viewHolder.distance.setText(distance);
        viewHolder.time.setText(time);
        viewHolder.num.setText(number);

        return view;
    }

    @Override
    public Type getViewType() {
        return Type.STOP;
    }

    private static final class ViewHolder {
        private final TextView distance;
        private final TextView time;
        private final TextView num;

        private ViewHolder(final TextView distance, final TextView time, final TextView num) {
            this.distance = distance;
            this.time = time;
            this.num = num;
        }
    }
}
