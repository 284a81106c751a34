/*
 * Binds leaderboard list items to rows of a parallax recycler view. getUserViewType maps each
 * item's Type to a view-type constant, onCreateItemViewHolder builds the matching holder, and each
 * holder's onBindItem reads its item back through adapter.getItem. Driver rows format their score
 * by metric type, which each driver holder captures when it is created. setTitleBarState changes
 * the state of the first title row and refreshes only that row.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting.DistanceFormat;
import com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting.DurationFormat;
import com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting.SpeedFormat;
import com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting.TimeFormat;
import com.briratro.reveal.driver.ui.views.ParallaxRecyclerView;

import java.text.DecimalFormat;

public class LeaderboardRecyclerAdapter
		extends
		ParallaxRecyclerView.Adapter<LeaderBoardListItem.ListItem, ParallaxRecyclerView.Adapter.ViewHolder> {

	@SuppressWarnings("unused")
	private static final String TAG = LeaderboardRecyclerAdapter.class
			.getSimpleName();

	/**
	 * Looks up the rank, name and score views and both background colours once per holder, so
	 * binding only sets text and colour.
	 */
	public static class DriverViewHolder extends ParallaxRecyclerView.Adapter.ViewHolder {
		protected final TextView driverRank;
		protected final TextView driverName;
		protected final TextView driverScore;

		protected final int colorNormal;
		protected final int colorHighlight;
		/**
		 * Captured when the holder is created, so a later setMetricType on the adapter does not
		 * reach holders that already exist.
		 */
		protected final MetricType metricType;
		private final Context context;

		public DriverViewHolder(ParallaxRecyclerView.Adapter<?, ?> adapter,
				View itemView, MetricType metricType) {
			super(adapter, itemView);
			context = itemView.getContext();
			this.metricType = metricType;

			driverRank = (TextView) itemView
					.findViewById(R.id.recycler_view_item_leaderboard_rank);
			driverName = (TextView) itemView
					.findViewById(R.id.recycler_view_item_leaderboard_name);
			driverScore = (TextView) itemView
					.findViewById(R.id.recycler_view_item_leaderboard_score);

			colorNormal = context.getResources().getColor(
					R.color.scorecard_leaderboard_cell_bg);
			colorHighlight = context.getResources().getColor(
					R.color.scorecard_leaderboard_cell_me_bg);
		}

		@Override
		protected void onBindItem(ParallaxRecyclerView.Adapter<?, ?> adapter, int position) {
			// The cast assumes the item at this position is a DriverEntry. That holds as long as
			// getUserViewType sends only driver items to this holder.
			LeaderBoardMetric driver = ((LeaderBoardListItem.DriverEntry) adapter
					.getItem(position)).getDriver();
			this.driverRank.setText(getFormattedRank(driver));
			this.driverName.setText(getFormattedName(driver));
			this.driverScore.setText(getFormattedScore(context, metricType, driver));
			// Both branches set a colour, so a recycled row never keeps the highlight of the
			// driver it showed before.
			itemView.setBackgroundColor(driver.isSelf() ? colorHighlight
					: colorNormal);
		}

		/**
		 * For example, an order of 3 gives "3.".
		 */
		public static String getFormattedRank(LeaderBoardMetric driver) {
			return String.format("%d.", driver.getOrder());
		}

		public static String getFormattedName(LeaderBoardMetric driver) {
			return driver.getName();
		}

		/**
		 * With no scores, the result is empty text, except "--" for START_TIME. With scores, it
		 * starts from "N/A", which remains only when a metric needs more values than are present.
		 * Distance and speed are formatted using the driver configuration.
		 */
		public static String getFormattedScore(Context context, MetricType metricType, LeaderBoardMetric driver) {
			String score = "";
			DriverConfiguration driverConfig = DriverApp.getInstance().getDriverConfiguration();
			double[] rawScore = driver.getScores();

			if (rawScore != null && rawScore.length > 0) {
				score = "N/A";

				switch (metricType) {
					case DISTANCE_TRAVELED:{
						DistanceFormat format = new DistanceFormat(
								driverConfig);
						score = format.format((double)rawScore[0]);
						break;
					}
					case START_TIME: {

						TimeFormat format = new TimeFormat(
								DriverApp.getInstance().getDriverConfiguration().getTimeFormat());
						score = format.format(rawScore[0]);
						break;
					}
					case AVERAGE_SPEED: {
						SpeedFormat format = new SpeedFormat(
								driverConfig);
						score = format.format((double)rawScore[0]);
						break;
					}
					case SAFETY_SCORE:
					case NUMBER_OF_STOPS:
					case SPEEDING_VIOLATIONS: {
						// The pattern "0" rounds to a whole number, so 87.6 becomes "88".
						DecimalFormat format = new DecimalFormat("0");
						score = format.format(rawScore[0]);
						break;
					}
					case HARSH_DRIVING: {
						// Needs at least three values, joined with slashes: scores 2, 0.4 and 5
						// give "2/0/5". With fewer values the result stays "N/A".
						if (rawScore.length >= 3) {
							DecimalFormat format = new DecimalFormat("0");
							score = String.format("%s/%s/%s",
									format.format(rawScore[0]),
									format.format(rawScore[1]),
									format.format(rawScore[2]));
						}
						break;
					}
					case STOP_DURATION:
					case IDLE_DURATION:
					case ENGINE_ON_OFF: {
						DurationFormat format = new DurationFormat(context);
						score = format.format(rawScore[0]);
						break;
					}
					case VEHICLE_ACTIVITY: {
						DurationFormat format = new DurationFormat(context);
						// Formats the sum of the first two values as a single duration; for
						// example, 30 and 15 are formatted as 45. With fewer than two values the
						// result stays "N/A".
						if (rawScore.length >= 2) {
							score = format.format(rawScore[0] + rawScore[1]);
						}
						break;
					}
					default: {
						// Any other metric shows the raw first value, so 12.0 becomes "12.0".
						score = String.valueOf(rawScore[0]);
						break;
					}
				}
			} else {
				switch (metricType) {
					case START_TIME:
						// Drivers without scores show -- for the start time
						score = "--";
						break;
					default:
						break;
				}
			}
			return score;
		}

	}

	/**
	 * Reuses the driver row layout and views, but binds blank text and the normal colour without
	 * reading any item. UNDEFINED is passed because no score is ever formatted here.
	 */
	private static class PlaceHolderViewHolder extends DriverViewHolder {

		public PlaceHolderViewHolder(ParallaxRecyclerView.Adapter<?, ?> viewAdapter, View view) {
			super(viewAdapter, view, MetricType.UNDEFINED);
		}

		@Override
		protected void onBindItem(ParallaxRecyclerView.Adapter<?, ?> adapter, int position) {
			driverRank.setText("");
			driverName.setText("");
			driverScore.setText("");
			itemView.setBackgroundColor(colorNormal);
		}
	}

	private static class TitleViewHolder extends ParallaxRecyclerView.Adapter.ViewHolder {
		private final TextView title;
		private final ProgressBar progressBar;
		private final ImageView warningImage;

		public TitleViewHolder(ParallaxRecyclerView.Adapter<?, ?> adapter,
				View itemView) {
			super(adapter, itemView, true);
			this.title = (TextView) itemView
					.findViewById(R.id.fm_header_list_title_text);
			this.progressBar = (ProgressBar) itemView
					.findViewById(R.id.fm_header_list_progress_spinner);
			this.warningImage = (ImageView) itemView
					.findViewById(R.id.fm_header_list_warning_image);
		}

		@Override
		protected void onBindItem(ParallaxRecyclerView.Adapter<?, ?> adapter, int position) {
			LeaderBoardListItem.TitleBar titleBar = (LeaderBoardListItem.TitleBar) adapter
					.getItem(position);
			title.setText(titleBar.getTitle());
			// The spinner and the warning icon each show only for their own state, so STATE_NORMAL
			// hides both.
			progressBar
					.setVisibility(titleBar.getState() == LeaderBoardListItem.TitleBar.State.STATE_LOADING ? View.VISIBLE
							: View.GONE);
			warningImage
					.setVisibility(titleBar.getState() == LeaderBoardListItem.TitleBar.State.STATE_WARNING ? View.VISIBLE
							: View.GONE);
		}

	}

	private final LayoutInflater inflater;
	/**
	 * Returned from getUserViewType's default branch; onCreateItemViewHolder's default branch then
	 * builds a placeholder row for it.
	 */
	private static final int LIST_VIEW_TYPE_UNKNOWN = -2;
	private static final int LIST_VIEW_TYPE_TITLE = 1;
	private static final int LIST_VIEW_TYPE_DRIVER = 2;
	private static final int LIST_VIEW_TYPE_PLACEHOLDER = 3;
	private Context mContext;
	private MetricType metricType;

	public LeaderboardRecyclerAdapter(Context context,
			ParallaxRecyclerView recyclerView, MetricType metricType) {
		super(context, recyclerView);
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.metricType = metricType;
	}

	/**
	 * Does nothing when there is no title row, because findFirstViewByType returns -1. Otherwise,
	 * notifyItemChanged rebinds that row so TitleViewHolder shows the spinner or the warning icon
	 * for the new state.
	 */
	public void setTitleBarState(LeaderBoardListItem.TitleBar.State state) {
		int position = findFirstViewByType(LIST_VIEW_TYPE_TITLE);
		if (position != -1) {
			LeaderBoardListItem.ListItem item = getItem(position);
			// Only a title item has its state set; any other type is left unchanged.
			switch (item.getType()) {
			case ITEM_TYPE_TITLE:
				((LeaderBoardListItem.TitleBar) item).setState(state);
				notifyItemChanged(position);
				break;
			case ITEM_TYPE_DRIVER:
			default:
			}
		}
	}

	/**
	 * Affects only driver holders created after this call. No refresh is triggered here, and
	 * existing holders keep the metric type they were built with.
	 */
	public void setMetricType(MetricType metricType) {
		this.metricType = metricType;
	}

	@Override
	protected int getUserViewType(int position) {
		LeaderBoardListItem.ListItem item = getItem(position);
		switch (item.getType()) {
		case ITEM_TYPE_TITLE:
			return LIST_VIEW_TYPE_TITLE;
		case ITEM_TYPE_DRIVER:
			return LIST_VIEW_TYPE_DRIVER;
		case ITEM_TYPE_PLACEHOLDER:
			return LIST_VIEW_TYPE_PLACEHOLDER;
		default:
			return LIST_VIEW_TYPE_UNKNOWN;
		}
	}

	@Override
	protected ParallaxRecyclerView.Adapter.ViewHolder onCreateItemViewHolder(ViewGroup parent,
			int viewType) {
		ParallaxRecyclerView.Adapter.ViewHolder holder;
		switch (viewType) {
		case LIST_VIEW_TYPE_DRIVER:
			holder = new DriverViewHolder(this,
					inflater.inflate(
							R.layout.recycler_view_item_leaderboard, parent,
							false), metricType);

			break;
		case LIST_VIEW_TYPE_TITLE:
			holder = new TitleViewHolder(this,
					inflater.inflate(R.layout.fm_header_list_section, parent,
							false));
			break;
		case LIST_VIEW_TYPE_PLACEHOLDER:
		default:
			holder = new PlaceHolderViewHolder(this,
					inflater.inflate(
							R.layout.recycler_view_item_leaderboard, parent,
							false));
			break;
		}

		return holder;
	}

	/**
	 * Scans forward from getFirstItemPosition, comparing getItemViewType at each position with the
	 * given type. Returns the first match, or -1 when there is none.
	 */
	private int findFirstViewByType(int type) {
		for (int i = getFirstItemPosition(); i < getItemCount(); ++i) {
			if (getItemViewType(i) == type) {
				return i;
			}
		}
		return -1;
	}

}
