/*
 * Shows a list of stop statuses the driver can move a stop to, built from the Stop passed in the
 * arguments, and reports the picked StopStatusType or a cancel through StopStatusSelectListener.
 * onCreate builds statusTypeList and the adapter over it; onViewCreated attaches the adapter and
 * wires the buttons. Clicking a row stores its position in selectedStatus, redraws the list so the
 * tick moves, and enables Continue, whose handler looks up the status by that position.
 * selectedStatus survives recreation through the saved instance state.
 */
package com.briratro.reveal.driver.ui.stops.details;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;

import java.util.ArrayList;
import java.util.List;

public class StopStatusSelectFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG = StopStatusSelectFragment.class.getName();
	
	private static final String BUNDLE_ARGUMENT_STOP = "Bundle.Argument.Stop";

	private ListView regionListView;

	private Button cancelButton;
	private Button continueButton;

	private LayoutInflater inflater;
	private boolean layoutDone;

	private StopStatusSelectListener stopStatusSelectListener;

	private List<StopStatusType> statusTypeList = new ArrayList<>();

	/**
	 * Stays -1 until a row is clicked. Continue remains disabled until onItemClick sets a
	 * position, so its handler never reads index -1.
	 */
	private int selectedStatus = -1;
	private Handler handler = new Handler();
	private StatusListAdapter<String> statusListAdapter;
	
	public StopStatusSelectFragment() { }

	public void setStopStatusSelectListener(StopStatusSelectListener stopStatusSelectListener) {
		this.stopStatusSelectListener = stopStatusSelectListener;
	}

	public static StopStatusSelectFragment newInstance(Stop stop) {
		StopStatusSelectFragment fragment = new StopStatusSelectFragment();
		Bundle args = new Bundle();
		args.putParcelable(BUNDLE_ARGUMENT_STOP, stop);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for getView, which inflates rows with this activity-based inflater rather than the
		// one passed to onCreateView.
		inflater = LayoutInflater.from(getActivity());
		Bundle arguments = getArguments();
		Stop stop = arguments != null ? arguments.getParcelable(BUNDLE_ARGUMENT_STOP) : null;
		// Must run before the adapter is created, because the adapter's constructor passes this
		// field's list to ArrayAdapter.
		statusTypeList = getStatusTypeList(stop);
		statusListAdapter = new StatusListAdapter<>();
		if (savedInstanceState != null) {
			// Restores the row that getView highlights; Continue is still disabled in the new view
			// until another click.
			selectedStatus = savedInstanceState.getInt("selectedStatus", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stop_status_select, container, false);
		regionListView = (ListView) view.findViewById(R.id.fragment_stop_status_select_list_view);
		cancelButton = (Button) view.findViewById(R.id.fragment_stop_status_cancel_button);
		continueButton = (Button) view.findViewById(R.id.fragment_stop_status_continue_button);
		continueButton.setTextColor(getResources().getColor(R.color.white_opacity_60));
		continueButton.setEnabled(false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!layoutDone) {
					layoutDone = true;
					/*
					 * Only the first layout pass is of interest.
					 */
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		cancelButton.setOnClickListener(view1 -> {
			if (stopStatusSelectListener != null) {
				stopStatusSelectListener.onCanceled(StopStatusSelectFragment.this);
			}
		});

		continueButton.setOnClickListener(view1 -> {
			if (stopStatusSelectListener != null) {
				// Passes the fragment itself along with the status at the clicked position; the
				// position indexes the same list the adapter shows.
				stopStatusSelectListener.onStatusSelected(StopStatusSelectFragment.this, statusTypeList.get(selectedStatus));
			}
		});

		regionListView.setAdapter(statusListAdapter);
		regionListView.setOnItemClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedStatus", selectedStatus);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!continueButton.isEnabled()) {
			continueButton.setEnabled(true);
			continueButton.setTextColor(getResources().getColor(R.color.white));
		}
		selectedStatus = position;
		// Redraws the visible rows so getView moves the tick from the old position to the new one.
		statusListAdapter.notifyDataSetChanged();
		handler.postDelayed(() -> {
		}, getResources().getInteger(R.integer.region_select_fade_in_time) + 50);
	}

	private List<StopStatusType> getStatusTypeList(Stop stop) {
		// Example: an OPEN stop gives [IN_PROCESS, CANCELED, COMPLETE]. Any other status gives
		// [CANCELED, COMPLETE], and a missing stop or status also returns those two.
		List<StopStatusType> statusTypeList = new ArrayList<StopStatusType>() {
			{ add(StopStatusType.CANCELED); add(StopStatusType.COMPLETE); }
		};
		
		if (stop == null || stop.getStopStatus() == null) {
			return statusTypeList;
		}
		
		switch (stop.getStopStatus().getStopStatusType()) {
		case OPEN:
			statusTypeList.add(0, StopStatusType.IN_PROCESS);
			break;

		default:
			break;
		}
		
		return statusTypeList;
	}

	private class StatusListAdapter<T> extends ArrayAdapter<StopStatusType> {

		public StatusListAdapter() {
			super(getActivity(), R.layout.list_view_item_stop_status, statusTypeList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_view_item_stop_status, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.list_view_item_stop_status_text_view);
				viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.list_view_item_stop_status_icon_image_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			StopStatusType statusType = getItem(position);
			// Only a positive resource id sets the label, since 0 is not a valid string resource.
			if (statusType.getLabelResourceId() > 0) {
				viewHolder.statusTextView.setText(statusType.getLabelResourceId());
			}
			// Both branches set the tick and the selected state, because a recycled row keeps
			// whatever its previous position left.
			if (selectedStatus == position) {
				viewHolder.statusTextView.setSelected(true);
				viewHolder.iconImageView.setImageResource(R.drawable.tick);
			} else {
				viewHolder.statusTextView.setSelected(false);
				viewHolder.iconImageView.setImageBitmap(null);
			}

			return convertView;
		}
		
		private class ViewHolder {
			TextView statusTextView;
			ImageView iconImageView;
		}
	}

	/**
	 * Each callback receives the fragment that fired it, so one host can serve several instances.
	 */
	public interface StopStatusSelectListener {
		void onStatusSelected(StopStatusSelectFragment stopStatusSelectFragment, StopStatusType statusType);

		void onCanceled(StopStatusSelectFragment stopStatusSelectFragment);
	}
}
