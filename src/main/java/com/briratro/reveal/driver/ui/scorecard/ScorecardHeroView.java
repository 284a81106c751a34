/*
 * Binds a scorecard "hero" panel: it looks up the title, stacked bar graph, legend and progress
 * bar in an inflated layout, then setMetricTile fills them from one tile. Each tile is routed to a
 * harsh driving, vehicle activity, safety score or generic benchmarked layout. Each layout sets
 * the graph range, adds bars, sets text and a benchmark marker, and picks which legend rows show.
 * The toBeAnimated flag chooses between two modes: bars jump straight to their values, or
 * ValueAnimators grow the bars and count up the text. Call setToBeAnimated before setMetricTile,
 * because the mode is read during setup.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile.HarshDrivingTile;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile.SafetyScoreTile;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile.Tile;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile.Tile.State;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile.VehicleActivityTile;
import com.briratro.reveal.driver.ui.views.StackedBarGraph;
import com.briratro.reveal.driver.util.Utils;
import com.briratro.reveal.driver.util.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Not a View itself; it wraps a layout passed in and keeps references to its children, so one
 * instance serves one hero panel.
 */
public class ScorecardHeroView {
	/**
	 * Legend flags are distinct powers of two, so several can be ORed into one mask for setLegend;
	 * each also keys one legend row in legendMapForAnimation.
	 */
	private static final int METRIC_LEGEND_BENCHMARK = 0x01;
	private static final int METRIC_LEGEND_SCORE_OUTSIDE_BENCHMARK = 0x02;
	private static final int METRIC_LEGEND_SCORE_WITHIN_BENCHMARK = 0x04;
	private static final int METRIC_LEGEND_QUICK_STARTS = 0x08;
	private static final int METRIC_LEGEND_HARD_BRAKING = 0x10;
	private static final int METRIC_LEGEND_HARSH_CORNERING = 0x20;
	private static final int METRIC_LEGEND_TRAVEL_DURATION = 0x40;
	private static final int METRIC_LEGEND_STOP_DURATION = 0x80;
	/**
	 * ALIGN_NONE leaves the legend's layout params and row order untouched; the other two pin the
	 * legend to the graph's top or bottom edge and choose how the rows are sorted.
	 */
	private enum LegendAlignment {
		ALIGN_NONE, ALIGN_TOP, ALIGN_BOTTOM;
	}

	private final View view;
	private final View container;
	private final TextView title;
	private final StackedBarGraph graph;
	private final View metricLegend;
	private final ProgressBar progressBar;
	/**
	 * Range scaling: the graph's maximum is normally benchmark / MAX, so the benchmark sits at
	 * about 70% of the height. MIN is the smallest share the benchmark may take once the range is
	 * stretched to fit a larger score.
	 */
	private final double MAX_BENCHMARK_PERCENTAGE = 0.7f;
	private final double MIN_BENCHMARK_PERCENTAGE = 0.35f;
	/**
	 * Read by every setup method, setLegend and setLoading, so it must be set before setMetricTile
	 * to take effect.
	 */
	private boolean toBeAnimated;
	/**
	 * Built from a HashMap entry set, so row order is unspecified until setLegend sorts it. The
	 * sort persists between calls, and ALIGN_NONE keeps the last order.
	 */
	private List<Entry<Integer, View>> legendMapForAnimation;
	/**
	 * Decoded once here and handed to every warning bar added later.
	 */
	private final Bitmap graphWarningBackground;
	/**
	 * Null until setMetricTile runs; the text animators read it on each frame to choose how to
	 * format the metric's units.
	 */
	private Tile metricTile;

	ScorecardHeroView(View view) {
		this.view = view;
		this.container = view.findViewById(R.id.metric_hero_stat);
		this.metricLegend = view.findViewById(R.id.metric_legend);
		this.title = (TextView) view.findViewById(R.id.metric_title);
		this.graph = (StackedBarGraph) view.findViewById(R.id.metric_graph);
		this.progressBar = (ProgressBar) view.findViewById(R.id.metric_progress);
		// Each legend flag maps to its legend view. setLegend toggles that view's parent, so each
		// of these views needs a parent row in the layout.
		Map<Integer, View> map = new HashMap<>();
		map.put(METRIC_LEGEND_BENCHMARK, view.findViewById(R.id.legend_benchmark));
		map.put(METRIC_LEGEND_SCORE_OUTSIDE_BENCHMARK, view.findViewById(R.id.legend_outside_benchmark));
		map.put(METRIC_LEGEND_SCORE_WITHIN_BENCHMARK, view.findViewById(R.id.legend_within_benchmark));
		map.put(METRIC_LEGEND_QUICK_STARTS, view.findViewById(R.id.legend_quick_starts));
		map.put(METRIC_LEGEND_HARD_BRAKING, view.findViewById(R.id.legend_hard_braking));
		map.put(METRIC_LEGEND_HARSH_CORNERING, view.findViewById(R.id.legend_harsh_cornering));
		map.put(METRIC_LEGEND_TRAVEL_DURATION, view.findViewById(R.id.legend_travel_duration));
		map.put(METRIC_LEGEND_STOP_DURATION, view.findViewById(R.id.legend_stop_duration));
		this.legendMapForAnimation = new ArrayList<>(map.entrySet());
		this.graphWarningBackground = BitmapFactory.decodeResource(view.getResources(), R.drawable.pink_tile_bg);
		this.metricTile = null;
	}

	private Context getContext() {
		if (view != null)
			return view.getContext();
		return null;
	}

	private boolean isToBeAnimated() {
		return toBeAnimated;
	}

	void setToBeAnimated(boolean toBeAnimated) {
		this.toBeAnimated = toBeAnimated;
	}

	Tile getMetricTile() {
		return metricTile;
	}

	/**
	 * Stores the tile first, because the text animators started by the setup methods read
	 * metricTile on every frame. Available tiles dispatch on metric type; every type other than
	 * harsh driving, vehicle activity and safety score uses the benchmarked layout. Ends with
	 * setLoading(false), so the container is revealed once its content is in place.
	 */
	void setMetricTile(Tile tile) {
		final Context context = view.getContext();
		this.metricTile = tile;
		this.title.setText(tile.getHeroTitle(context));
		if (tile.getState() != State.STATE_UNAVAILABLE) {
			switch (tile.getMetricType()) {
				case HARSH_DRIVING:
					setupHarshDrivingHeroMetric(context, (HarshDrivingTile) tile);
					break;
				case VEHICLE_ACTIVITY:
					setupVehicleActivityHeroMetric(context, (VehicleActivityTile) tile);
					break;
				case SAFETY_SCORE:
					setupSafetyScoreHeroMetric(context, (SafetyScoreTile) tile);
					break;
				default:
					setupBenchMarkedHeroMetric(context, tile);
					break;
			}
			// Big metrics use the smaller value text dimension; all others use the regular one.
			graph.setTextSize(context, tile.isBigMetric() ?
				R.dimen.scorecard_metric_tile_value_small_text_size :
				R.dimen.scorecard_metric_tile_value_text_size);
		} else { // unavailable metric data
			// Unavailable data: the text is cleared, the label is replaced, and the bars are
			// removed. A mask of 0 hides every legend row without changing the legend layout.
			graph.setText("");
			graph.setLabel(context.getString(R.string.scorecard_metric_unavailable));
			graph.removeAllBars();
			setLegend(0, LegendAlignment.ALIGN_NONE);
		}
		setLoading(false);
	}

	/**
	 * The progress bar only appears in animated mode; in static mode it stays GONE even while
	 * loading. The container uses INVISIBLE while loading, so it keeps its layout space.
	 */
	void setLoading(boolean loading) {
		if (isToBeAnimated()) {
			progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		container.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Unlike setLoading, hiding here uses GONE, so the container gives up its layout space.
	 */
	public void setVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/**
	 * Draws one stacked bar per event kind with a nonzero count, on a range from 0 to the tile's
	 * total score. It ends by showing the quick-starts, hard-braking and harsh-cornering legend
	 * rows aligned to the bottom.
	 */
	private void setupHarshDrivingHeroMetric(final Context context, final HarshDrivingTile tile) {
		graph.removeAllBars();
		graph.setRange(0, tile.getTotalScore());
		graph.setLabel(tile.getUnitsPlural(context));
		if (!isToBeAnimated()) {
			// one bar per kind of event that occurred
			if (tile.getQuickStartsScore() > 0)
				graph.addBar(context, tile.getQuickStartsScore(), R.color.scorecard_hero_metric_yellow, true);
			if (tile.getHardBrakingScore() > 0)
				graph.addBar(context, tile.getHardBrakingScore(), R.color.scorecard_hero_metric_orange, true);
			if (tile.getHarshCorneringScore() > 0)
				graph.addBar(context, tile.getHarshCorneringScore(), R.color.scorecard_hero_metric_red, true);
			// Static mode sets each bar straight to its goal value, then redraws once.
			for (StackedBarGraph.Bar bar : graph.getBars())
				bar.setValue(bar.getGoalValue());
			// Lists the three counts in fixed order; for example, three quick starts, seven hard
			// brakings and one harsh cornering show as 3/7/1.
			graph.setText(String.format("%d/%d/%d",
				tile.getQuickStartsScore(), tile.getHardBrakingScore(), tile.getHarshCorneringScore()));
			graph.postInvalidate();
		} else {
			final int maxStaggeredDelay = 200;
			final List<Animator> animators = new ArrayList<>();

			// the per-bar animators are built but not played; all bars animate together below
			List<Animator> perBarAnimators = new ArrayList<>();

			if (tile.getQuickStartsScore() > 0) {
				StackedBarGraph.Bar quickStartsBar = graph.addBar(context, tile.getQuickStartsScore(), R.color.scorecard_hero_metric_yellow, true);
				int goalOffset = 0;
				int startDelay = 0;
				// Offset and delay depend on how this count ranks among the three, with ties
				// counting as larger. The largest count starts from the sum of the other two after
				// maxStaggeredDelay, the smallest starts from zero, and a middle count starts from
				// the smaller of the others.
				if (tile.getQuickStartsScore() >= tile.getHardBrakingScore() && tile.getQuickStartsScore() >= tile.getHarshCorneringScore()) {
					goalOffset = tile.getHardBrakingScore() + tile.getHarshCorneringScore();
					startDelay = maxStaggeredDelay;
				} else if (tile.getQuickStartsScore() < tile.getHardBrakingScore() && tile.getQuickStartsScore() < tile.getHarshCorneringScore()) {
					goalOffset = 0;
				} else if (tile.getQuickStartsScore() >= tile.getHardBrakingScore()) {
					goalOffset = tile.getHardBrakingScore();
					startDelay = maxStaggeredDelay;
				} else if (tile.getQuickStartsScore() >= tile.getHarshCorneringScore()) {
					goalOffset = tile.getHarshCorneringScore();
					startDelay = maxStaggeredDelay;
				}
				perBarAnimators.add(animateBarToGoalValues(quickStartsBar, goalOffset, startDelay, null));
			}
			if (tile.getHardBrakingScore() > 0) {
				StackedBarGraph.Bar hardBrakingBar = graph.addBar(context, tile.getHardBrakingScore(), R.color.scorecard_hero_metric_orange, true);
				int goalOffset = 0;
				int startDelay = 0;
				if (tile.getHardBrakingScore() >= tile.getQuickStartsScore() && tile.getHardBrakingScore() >= tile.getHarshCorneringScore()) {
					goalOffset = tile.getQuickStartsScore() + tile.getHarshCorneringScore();
					startDelay = maxStaggeredDelay;
				} else if (tile.getHardBrakingScore() < tile.getQuickStartsScore() && tile.getHardBrakingScore() < tile.getHarshCorneringScore()) {
					goalOffset = 0;
				} else if (tile.getHardBrakingScore() >= tile.getQuickStartsScore()) {
					goalOffset = tile.getQuickStartsScore();
					startDelay = maxStaggeredDelay;
				} else if (tile.getHardBrakingScore() >= tile.getHarshCorneringScore()) {
					goalOffset = tile.getHarshCorneringScore();
					startDelay = maxStaggeredDelay;
				}
				perBarAnimators.add(animateBarToGoalValues(hardBrakingBar, goalOffset, startDelay, null));
			}
			if (tile.getHarshCorneringScore() > 0) {
				StackedBarGraph.Bar harshCorneringBar = graph.addBar(context, tile.getHarshCorneringScore(), R.color.scorecard_hero_metric_red, true);
				int goalOffset = 0;
				int startDelay = 0;
				if (tile.getHarshCorneringScore() >= tile.getQuickStartsScore() && tile.getHarshCorneringScore() >= tile.getHardBrakingScore()) {
					goalOffset = tile.getQuickStartsScore() + tile.getHarshCorneringScore();
					startDelay = maxStaggeredDelay;
				}  else if (tile.getHarshCorneringScore() < tile.getQuickStartsScore() && tile.getHarshCorneringScore() < tile.getHardBrakingScore()) {
					goalOffset = 0;
				} else if (tile.getHarshCorneringScore() >= tile.getQuickStartsScore()) {
					goalOffset = tile.getQuickStartsScore();
					startDelay = maxStaggeredDelay;
				} else if (tile.getHarshCorneringScore() >= tile.getHardBrakingScore()) {
					goalOffset = tile.getHardBrakingScore();
					startDelay = maxStaggeredDelay;
				}
				perBarAnimators.add(animateBarToGoalValues(harshCorneringBar, goalOffset, startDelay, null));
			}

			final AnimatorSet set = new AnimatorSet();

			// Builds a one-second counter that raises all three numbers together; it is the only
			// animator in this set.
			Animator textAnimator = animateTextToGoalValueForHarshDriving(tile.getQuickStartsScore(), tile.getHardBrakingScore(), tile.getHarshCorneringScore(), 1);
			animators.add(textAnimator);
			set.playTogether(animators);
			set.start();

			// Starts its own one-second animator, which moves every bar from its current value to
			// its goal at the same time as the text counter.
			animateBarsToGoalValues(null);
		}
		setLegend(METRIC_LEGEND_QUICK_STARTS | METRIC_LEGEND_HARD_BRAKING | METRIC_LEGEND_HARSH_CORNERING, LegendAlignment.ALIGN_BOTTOM);
	}

	/**
	 * For instance <strong>2 hours, 7 hrs</strong>
	 * @param context The Context.
	 * @param tile Tile with details.
	 */
	private void setupVehicleActivityHeroMetric(final Context context, final VehicleActivityTile tile) {
		// The range runs to the total duration. The longer of travel and stop time is added first,
		// so the shorter one becomes the second bar.
		graph.removeAllBars();
		graph.setRange(0, tile.getTotalDuration());
		graph.setLabel(tile.getUnitsPlural(context));
		if (!isToBeAnimated()) {
			// The main text shows the tile's score, cast to int and formatted as a duration.
			graph.setText(Utils.Time.toDuration(getContext(), ((int) tile.getScore())));
			// When one duration is zero, the other duration is added twice, so the graph holds
			// exactly two bars in every branch. The animated branch relies on this when it reads
			// indices 0 and 1.
			if (tile.getTravelDuration() < tile.getStopDuration()) {
				graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
				if (tile.getTravelDuration() > 0)
					graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
				else
					graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
			} else if (tile.getTravelDuration() == tile.getStopDuration()) {
				graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
				graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
			} else {
				graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
				if (tile.getStopDuration() > 0)
					graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
				else
					graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
			}
			for (StackedBarGraph.Bar bar : graph.getBars())
				bar.setValue(bar.getGoalValue());
			graph.postInvalidate();
		} else {
			// text animation lasts one second per bar animated in sequence
			int duration = 2;
			final List<Animator> animators = new ArrayList<>();
			final AnimatorSet set = new AnimatorSet();

			// With two nonzero durations, bar 1 (the shorter) grows from zero first. Bar 0 then
			// grows from just above it after a 200 ms delay, since play(0).after(1) orders them.
			// For example, travel 10 and stop 30 give a stop bar that starts at 11 once the travel
			// bar finishes.
			if (tile.getTravelDuration() < tile.getStopDuration()) {
				graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
				if (tile.getTravelDuration() > 0) {
					graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
					animators.add(animateBarToGoalValues(graph.getBars().get(0), tile.getTravelDuration() + 1, 200, null));
					animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
					set.play(animators.get(0)).after(animators.get(1));
				} else {
					// A zero travel time duplicates the stop bar; both bars animate together from
					// zero in one pass, so the text counter is cut to one second.
					graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
					animators.add(animateBarToGoalValues(graph.getBars().get(0), 0, 0, null));
					animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
					set.playTogether(animators);
					duration = 1;
				}
			} else if (tile.getTravelDuration() == tile.getStopDuration()) {
				// Equal durations put travel first; its bar starts from travel + 1 after the stop
				// bar's animator finishes.
				graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
				graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
				animators.add(animateBarToGoalValues(graph.getBars().get(0), 0, 0, null));
				animators.add(animateBarToGoalValues(graph.getBars().get(1), tile.getTravelDuration() + 1, 200, null));
				set.play(animators.get(0)).after(animators.get(1));
			} else {
				graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
				if (tile.getStopDuration() > 0) {
					graph.addBar(context, tile.getStopDuration(), R.color.scorecard_hero_metric_yellow);
					animators.add(animateBarToGoalValues(graph.getBars().get(0), tile.getStopDuration() + 1, 200, null));
					animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
					set.play(animators.get(0)).after(animators.get(1));
				} else {
					graph.addBar(context, tile.getTravelDuration(), R.color.scorecard_hero_metric_blue);
					animators.add(animateBarToGoalValues(graph.getBars().get(0), 0, 0, null));
					animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
					set.playTogether(animators);
					duration = 1;
				}
			}

			// playTogether with a single animator just adds it to the set without ordering, so the
			// counter starts when the set starts, not after either bar.
			set.playTogether(animateTextToGoalValueForVehicleActivity((int) tile.getScore(), duration));
			set.start();
		}
		setLegend(METRIC_LEGEND_TRAVEL_DURATION | METRIC_LEGEND_STOP_DURATION, LegendAlignment.ALIGN_BOTTOM);
	}

	/**
	 * For instance <strong>64.25 POINTS, 69.0 POINTS, or 73.25 POINTS</strong>
	 * @param context The Context.
	 * @param tile Tile with details.
	 */
	private void setupSafetyScoreHeroMetric(final Context context, final SafetyScoreTile tile) {
		// Normally the benchmark is placed at about 70% of the graph; a benchmark of 70 gives a
		// maximum of about 100.
		double maximum = tile.getBenchmark() / MAX_BENCHMARK_PERCENTAGE;
		double score = tile.getScore();
		double benchmark = tile.getBenchmark();
		StackedBarGraph.Bar bar;
		LegendAlignment alignment = LegendAlignment.ALIGN_BOTTOM;

		graph.removeAllBars();
		// A score at or beyond that maximum stretches the range to the score itself. For example,
		// benchmark 70 and score 300 give 70/300 ≈ 0.23, which is below 0.35, so the drawn
		// benchmark becomes 105 and the legend moves to the top.
		if (score >= maximum) {
			maximum = tile.getScore();
			if (benchmark > 0 && benchmark / maximum < MIN_BENCHMARK_PERCENTAGE) {
				// keep the benchmark bar at least MIN_BENCHMARK_PERCENTAGE of the graph's range
				benchmark = maximum * MIN_BENCHMARK_PERCENTAGE;
				alignment = LegendAlignment.ALIGN_TOP;
			}
		}
		graph.setRange(0, (float) maximum);

		// The label uses the unit word for the score value, while the marker label below uses the
		// benchmark value.
		graph.setLabel(tile.getUnits(context, tile.getScore()).toUpperCase());
		if (!isToBeAnimated()) {
			// At or below the benchmark, the benchmark bar is added first with the two-argument
			// addBar, and the score is drawn red over the warning bitmap. Above the benchmark,
			// both bars are green and the benchmark bar is added second.
			if (score <= benchmark) {
				bar = graph.addBar((int) benchmark, 0);
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_red, graphWarningBackground);
			} else {
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_green);
				bar = graph.addBar(context, (int) benchmark, R.color.scorecard_hero_metric_green);
			}
			// The marker always belongs to the benchmark bar, whichever order the bars were added
			// in.
			StackedBarGraph.Marker marker = bar.getMarker();
			marker.setLabel(tile.getUnits(context, tile.getBenchmark()).toUpperCase());
			marker.setVisible(true);
			// Static mode takes the marker text from the tile's own benchmark string, not from the
			// possibly raised value used for the bar.
			marker.setText(tile.getBenchMarkAsString(context));
			graph.setText(tile.getScoreAsString(context));
			for (StackedBarGraph.Bar graphBar : graph.getBars())
				graphBar.setValue(graphBar.getGoalValue());
			graph.postInvalidate();
		} else {
			final List<Animator> animators = new ArrayList<>();
			// Bar order must match the static branch, because animators attach by index: index 0
			// is the first bar added.
			if (score <= benchmark) {
				bar = graph.addBar((int) benchmark, 0);
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_red, graphWarningBackground);
				animators.add(animateBarToGoalValues(graph.getBars().get(0), 0, 0, null));
				animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
			} else {
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_green);
				bar = graph.addBar(context, (int) benchmark, R.color.scorecard_hero_metric_green);
				// When the score is above the benchmark, the score bar grows from the benchmark
				// value + 1 after 200 ms, once the benchmark bar's animator has finished.
				animators.add(animateBarToGoalValues(graph.getBars().get(0), (int) benchmark + 1, 200, null));
				animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
			}
			final StackedBarGraph.Marker marker = bar.getMarker();
			marker.setLabel(tile.getUnits(context, tile.getBenchmark()).toUpperCase());
			marker.setVisible(true);
			final AnimatorSet set = new AnimatorSet();
			int duration;
			// Two sequential one-second bar animations get a two-second counter; one simultaneous
			// pass gets a one-second counter.
			if (score <= benchmark) {
				set.playTogether(animators);
				duration = 1;
			} else {
				set.play(animators.get(0)).after(animators.get(1));
				duration = 2;
			}
			final List<Animator> textAnimators = new ArrayList<>();
			textAnimators.add(animateTextToGoalValue((int) score, null, duration));
			// The marker counts up to the tile's own benchmark, not the raised 35% value used for
			// drawing.
			textAnimators.add(animateTextToGoalValue((int) tile.getBenchmark(), marker, duration));
			set.playTogether(textAnimators);
			set.start();
		}
		setLegend(METRIC_LEGEND_BENCHMARK | METRIC_LEGEND_SCORE_OUTSIDE_BENCHMARK | METRIC_LEGEND_SCORE_WITHIN_BENCHMARK, alignment);
	}

	/**
	 * For instance <strong>22 mph, 48 seconds, 164.3 miles, 17 minutes, 14 minutes</strong>
	 * @param context The Context.
	 * @param tile Tile with details.
	 */
	private void setupBenchMarkedHeroMetric(final Context context, final Tile tile) {
		// Same range scaling as the safety score; a benchmark of 14 gives a maximum of about 20.
		double maximum = tile.getBenchmark() / MAX_BENCHMARK_PERCENTAGE;
		double score = tile.getScore();
		double benchmark = tile.getBenchmark();
		StackedBarGraph.Bar bar;
		LegendAlignment alignment = LegendAlignment.ALIGN_BOTTOM;

		// If duration|time is below 1 minute, set to 0
		switch (tile.getMetricUnits()) {
			case UNITS_DURATION: {
				if (Utils.Time.roundToMinutes((int) benchmark) < 1) {
					benchmark = 0;
				}
				if (Utils.Time.roundToMinutes((int) score) < 1) {
					score = 0;
				}
				break;
			}
			case UNITS_TIME: {
				if (Utils.Time.roundToMinutes((int) benchmark) < 1) {
					benchmark = 0;
				}
				if (Utils.Time.roundToMinutes((int) score) < 1) {
					score = 0;
				}
				break;
			}

			default:
				break;
		}

		graph.removeAllBars();
		// Example: benchmark 14 and score 60 stretch the range to 60. Since 14/60 ≈ 0.23, the
		// drawn benchmark becomes 21 and the legend moves to the top.
		if (score >= maximum) {
			maximum = tile.getScore();
			if (benchmark > 0 && benchmark / maximum < MIN_BENCHMARK_PERCENTAGE) {
				// keep the benchmark bar at least MIN_BENCHMARK_PERCENTAGE of the graph's range
				benchmark = maximum * MIN_BENCHMARK_PERCENTAGE;
				alignment = LegendAlignment.ALIGN_TOP;
			}
		}

		// A zero benchmark, including one zeroed above, also puts the legend at the top.
		if (benchmark == 0) {
			alignment = LegendAlignment.ALIGN_TOP;
		}

		graph.setRange(0, (float) maximum);
		graph.setLabel(tile.getUnits(context, tile.getScore()).toUpperCase());
		if (!isToBeAnimated()) {
			// Colors are the reverse of the safety score: at or below the benchmark the score is
			// green, and above it the score is red over the warning bitmap.
			if (score <= benchmark) {
				bar = graph.addBar((int) benchmark, 0);
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_green);
			} else {
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_red, graphWarningBackground);
				bar = graph.addBar(context, (int) benchmark, R.color.scorecard_hero_metric_green);
			}
			StackedBarGraph.Marker marker = bar.getMarker();
			marker.setLabel(tile.getUnits(context, tile.getBenchmark()).toUpperCase());
			marker.setText(tile.getBenchMarkAsString(context));
			marker.setVisible(true);
			graph.setText(tile.getScoreAsString(context));
			for (StackedBarGraph.Bar graphBar : graph.getBars())
				graphBar.setValue(graphBar.getGoalValue());
			graph.postInvalidate();
		} else {
			final List<Animator> animators = new ArrayList<>();
			if (score <= benchmark) {
				bar = graph.addBar((int) benchmark, 0);
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_green);
				animators.add(animateBarToGoalValues(graph.getBars().get(0), 0, 0, null));
				animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
			} else {
				graph.addBar(context, (int) score, R.color.scorecard_hero_metric_red, graphWarningBackground);
				bar = graph.addBar(context, (int) benchmark, R.color.scorecard_hero_metric_green);
				// As in the safety score, the score bar starts at the benchmark value + 1 after
				// 200 ms and plays after the benchmark bar.
				animators.add(animateBarToGoalValues(graph.getBars().get(0), (int) benchmark + 1, 200, null));
				animators.add(animateBarToGoalValues(graph.getBars().get(1), 0, 0, null));
			}
			final StackedBarGraph.Marker marker = bar.getMarker();
			marker.setLabel(tile.getUnits(context, tile.getBenchmark()).toUpperCase());
			marker.setVisible(true);
			final AnimatorSet set = new AnimatorSet();
			int duration;
			if (score <= benchmark) {
				set.playTogether(animators);
				duration = 1;
			} else {
				set.play(animators.get(0)).after(animators.get(1));
				duration = 2;
			}
			final List<Animator> textAnimators = new ArrayList<>();
			textAnimators.add(animateTextToGoalValue((int) score, null, duration));
			// The marker counts to the tile's unadjusted benchmark, so a zeroed or raised drawn
			// benchmark does not change its final text.
			textAnimators.add(animateTextToGoalValue((int) tile.getBenchmark(), marker, duration));
			set.playTogether(textAnimators);
			set.start();
		}
		setLegend(METRIC_LEGEND_BENCHMARK | METRIC_LEGEND_SCORE_OUTSIDE_BENCHMARK | METRIC_LEGEND_SCORE_WITHIN_BENCHMARK, alignment);
	}

	/**
	 * Repositions the legend only when an alignment is given. It then shows the rows whose flag is
	 * in legendMask and hides the rest.
	 */
	private void setLegend(final int legendMask, final LegendAlignment legendAlignment) {
		if (legendAlignment != LegendAlignment.ALIGN_NONE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) metricLegend.getLayoutParams();
			// A fresh LayoutParams copies only width and height, so the previous ALIGN_TOP or
			// ALIGN_BOTTOM rule does not linger next to the new one.
			params = new RelativeLayout.LayoutParams(params.width, params.height);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.metric_graph);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.invisibleAnchorView);
			// Sets a 5 dp left margin, converted to pixels for the current display density.
			params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()), 0, 0, 0);
			if (legendAlignment == LegendAlignment.ALIGN_TOP) {
				// Sorting the shared list here decides which rows get the earlier stagger delays
				// in the loop below.
				Collections.sort(legendMapForAnimation, new ReverseLegendComparator());
				params.addRule(RelativeLayout.ALIGN_TOP, R.id.metric_graph);
			} else {
				Collections.sort(legendMapForAnimation, new LegendComparator());
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.metric_graph);
			}
			metricLegend.setLayoutParams(params);
		}
		int numVisible = 0;
		// Visibility is set on each legend view's parent row, not on the view itself.
		for (Entry<Integer, View> entry : legendMapForAnimation) {
			if ((entry.getKey() & legendMask) != 0) {
				if (isToBeAnimated()) {
					// Only shown rows advance numVisible, so delays stay contiguous. The first
					// shown row slides in after 1000 ms and the third after 1500 ms, each over 250
					// ms.
					AnimationFactory.slideInFromRight(view.getContext(), (View)entry.getValue().getParent(), 250, 1000 + (numVisible * 250));
				} else {
					((View) entry.getValue().getParent()).setVisibility(View.VISIBLE);
				}
				numVisible++;
			} else {
				((View) entry.getValue().getParent()).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Captures each bar's current value as its start point. One linear one-second animator then
	 * moves all bars from there to their goals at once, redrawing on each frame. Unlike the
	 * single-bar version, it starts immediately and returns nothing.
	 */
	private void animateBarsToGoalValues(final Animator.AnimatorListener listener) {
		for (StackedBarGraph.Bar bar : graph.getBars())
			bar.setOldValue(bar.getValue());
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		if (listener != null)
			animator.addListener(listener);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float timeFraction = animation.getAnimatedFraction();
				for (StackedBarGraph.Bar bar : graph.getBars()) {
					// The value is old + (goal - old) × fraction; for example, old 0 and goal 8
					// give 4 at half time.
					float difference = bar.getGoalValue() - bar.getOldValue();
					bar.setValue(bar.getOldValue() + difference * timeFraction);
				}
				graph.postInvalidate();
			}
		});
		animator.start();
	}

	/**
	 * Returns an unstarted animator, so the caller can order it inside an AnimatorSet. The start
	 * value is written to the bar now, while the goal is read from the bar on every frame.
	 */
	private Animator animateBarToGoalValues(final StackedBarGraph.Bar bar, final int oldValue, int startDelay, final Animator.AnimatorListener listener) {
		bar.setOldValue(oldValue);
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setStartDelay(startDelay);
		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		if (listener != null)
			animator.addListener(listener);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float timeFraction = animation.getAnimatedFraction();
				float difference = bar.getGoalValue() - bar.getOldValue();
				bar.setValue(bar.getOldValue() + difference * timeFraction);
				graph.postInvalidate();
			}
		});
		return animator;
	}

	/**
	 * Counts an int from 0 to goal linearly over duration seconds. A null marker writes to the
	 * graph's main text; otherwise the value goes to that marker. Formatting follows metricTile's
	 * units, so metricTile must be set before the animator runs.
	 */
	private Animator animateTextToGoalValue(final int goal, final StackedBarGraph.Marker marker, int duration) {
		ValueAnimator animator = ValueAnimator.ofInt(0, goal);
		animator.setDuration(duration * 1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = ((int) animation.getAnimatedValue());
				switch (metricTile.getMetricUnits()) {
					case UNITS_DURATION:
						if (marker == null)
							graph.setText(metricTile.toDuration(getContext(), value));
						else
							marker.setText(metricTile.toDuration(getContext(), value));
						break;
					case UNITS_TIME:
						if (marker == null)
							graph.setText(metricTile.toTime(value));
						else
							marker.setText(metricTile.toTime(value));
						break;
					// Distance and speed conversions are truncated to whole numbers for display.
					case UNITS_DISTANCE:
						if (marker == null)
							graph.setText(String.valueOf((int) metricTile.toDistance(value)));
						else
							marker.setText(String.valueOf((int) metricTile.toDistance(value)));
						break;
					case UNITS_SPEED:
						if (marker == null)
							graph.setText(String.valueOf((int) metricTile.toSpeed(value)));
						else
							marker.setText(String.valueOf((int) metricTile.toSpeed(value)));
						break;
					default:
						if (marker == null)
							graph.setText(String.valueOf(value));
						else
							marker.setText(String.valueOf(value));
						break;
				}
				graph.postInvalidate();
			}
		});
		return animator;
	}

	/**
	 * One counter runs to the largest of the three counts, and each displayed number follows it
	 * until it reaches its own count, then holds. For example, counts 3, 7 and 1 show 3/5/1 when
	 * the counter is at 5.
	 */
	private Animator animateTextToGoalValueForHarshDriving(final int quickStarts, final int hardBraking, final int harshCornering, int duration) {
		int maxScore = quickStarts;
		if (maxScore < hardBraking)
			maxScore = hardBraking;
		if (maxScore < harshCornering)
			maxScore = harshCornering;
		ValueAnimator animator = ValueAnimator.ofInt(0, maxScore);
		animator.setDuration(duration * 1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = ((int) animation.getAnimatedValue());
				graph.setText(String.format("%d/%d/%d",
					(value <= quickStarts) ? value : quickStarts, (value <= hardBraking) ? value : hardBraking,
					(value <= harshCornering) ? value : harshCornering));
				graph.postInvalidate();
			}
		});
		return animator;
	}

	/**
	 * Counts from zero to goal and formats each frame as a duration through Utils.Time, matching
	 * the static vehicle activity text.
	 */
	private Animator animateTextToGoalValueForVehicleActivity(final int goal, int duration) {
		ValueAnimator animator = ValueAnimator.ofInt(0, goal);
		animator.setDuration(duration * 1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				graph.setText(Utils.Time.toDuration(getContext(), ((int) animation.getAnimatedValue())));
				graph.postInvalidate();
			}
		});
		return animator;
	}
}
