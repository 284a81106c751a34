/*
 * Renders one scorecard metric as a list tile, reusing a recycled row when one is passed in.
 * getView inflates the layout only when no row exists, stores a holder in the row's tag, and then
 * always rebinds the held tile, so a recycled row is fully repainted. The holder reads its views,
 * text sizes and colours once per inflated row. onBind then picks what to show from the tile's
 * state: a title with a spinner while loading, a title and coloured score when complete, and a
 * warning message when the metric is unavailable or no tile was given.
 */
package com.briratro.reveal.driver.ui.today.tiles;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile;
import com.briratro.reveal.driver.ui.tiles.InfoTile;

/**
 * Scorecard info tile view.
 */
public class ScorecardTile extends InfoTile {
    /**
     * Builds a tile with no metric; onBind treats the null tile as unavailable and shows the
     * warning text.
     */
    public static ScorecardTile create(final Context context) {
        return new ScorecardTile(context, null);
    }

    public static ScorecardTile create(final Context context, final ScorecardMetricTile.Tile tile) {
        return new ScorecardTile(context, tile);
    }

    private final ScorecardMetricTile.Tile tile;
    private final LayoutInflater inflater;

    public ScorecardTile(Context context, ScorecardMetricTile.Tile tile) {
        this.tile = tile;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        ScorecardTileViewHolder vh;

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.view_info_tile_scorecard, parent, false);
            vh = new ScorecardTileViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            // Assumes the recycled row was inflated here, since its tag is cast to this holder
            // type.
            vh = (ScorecardTileViewHolder) convertView.getTag();
        }

        vh.onBind(tile);

        return convertView;
    }

    @Override
    public Type getViewType() {
        return Type.SCORECARD;
    }

    private static class ScorecardTileViewHolder {
        private final View view;
        private final TextView metricName;
        private final TextView metricScore;
        private final ProgressBar loadProgress;

        private final float bigTextSize;
        private final float smallTextSize;
        private final int scoreColor;
        private final int warningColor;
        private final int metricColor;

        public ScorecardTileViewHolder(View view) {
            final Context context = view.getContext();

            this.view = view;
            metricName = (TextView) view.findViewById(R.id.info_tile_metric_name);
            metricScore = (TextView) view.findViewById(R.id.info_tile_metric_score);
            loadProgress = (ProgressBar) view.findViewById(R.id.info_tile_load_progress);

            // These are pixel sizes, applied later with COMPLEX_UNIT_PX so they are not scaled a
            // second time.
            bigTextSize = context.getResources().getDimensionPixelSize(R.dimen.info_tile_metric_score_text_size);
            smallTextSize = context.getResources().getDimensionPixelSize(R.dimen.info_tile_metric_score_small_text_size);
            scoreColor = context.getResources().getColor(R.color.primary_blue);
            warningColor = context.getResources().getColor(R.color.primary_salmon);
            metricColor = context.getResources().getColor(R.color.primary_light_grey);
        }

        public void onBind(final ScorecardMetricTile.Tile tile) {
            final Context context = view.getContext();

            if (null != tile) {
                switch (tile.getState()) {
                    case STATE_LOADING:
                        final String loadingText = tile.getTitle(context);
                        metricName.setTextColor(metricColor);
                        metricName.setText(loadingText);
                        // Titles of 15 or more characters drop from 16 to 14 scaled pixels; for
                        // example a 15-character title gets 14, and a 14-character one gets 16.
                        metricName.setTextSize(loadingText.length() >= 15 ? 14 : 16);
                        // Visibility is set in every branch because a recycled row may still show
                        // the score or spinner of the metric it displayed before.
                        metricScore.setVisibility(View.GONE);
                        loadProgress.setVisibility(View.VISIBLE);

                        break;
                    case STATE_COMPLETE:
                        metricName.setTextColor(metricColor);

                        final String nameText = tile.getTitle(context);
                        metricName.setText(nameText);
                        final float metricNameSize = nameText.length() >= 15 ? 14 : 16;
                        metricName.setTextSize(metricNameSize);

                        metricScore.setText(tile.getScoreAsString(context));
                        // When isBigMetric is true the smaller of the two score sizes is used,
                        // otherwise the bigger one.
                        metricScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, tile.isBigMetric() ? smallTextSize : bigTextSize);

                        final int textColor;
                        // Highlighted scores are drawn in the warning colour, all others in the
                        // score colour.
                        if (tile.isHighlighted()) {
                            textColor = warningColor;
                        } else {
                            textColor = scoreColor;
                        }
                        metricScore.setTextColor(textColor);

                        metricScore.setVisibility(View.VISIBLE);
                        loadProgress.setVisibility(View.GONE);

                        break;
                    case STATE_UNAVAILABLE:
                        metricName.setText(R.string.scorecard_metric_unavailable);
                        metricName.setTextColor(warningColor);

                        metricScore.setVisibility(View.GONE);
                        loadProgress.setVisibility(View.GONE);

                        break;
                }
            } else {
                metricName.setText(R.string.scorecard_metric_unavailable);
                metricName.setTextColor(warningColor);

                metricScore.setVisibility(View.GONE);
                loadProgress.setVisibility(View.GONE);
            }
        }
    }
}
