/*
 * Builds the rows of the nearby vehicles list. The selected row shows a tick and a dark label,
 * plus the reason the vehicle was picked automatically if it is the first row. Every other row
 * shows a signal icon chosen from the vehicle's proximity. The reason text is resolved once in the
 * constructor. A click moves the selection, redraws the list and logs a selection event to
 * Firebase.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.types.Proximity;
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;

import java.util.List;

public class NearbyVehiclesAdapter extends ArrayAdapter<NearbyVehicle> implements AdapterView.OnItemClickListener {
	private int selectedPosition;
	private NearByVehiclesFinder.AutomaticallySelectedVehicleReason selectedVehicleReason;
	/**
	 * Stays empty when no reason is given or when the reason matches none of the handled cases.
	 */
	private String automaticallySelectedVehicleReason = "";

	class ViewHolder {
		TextView labelTextView;
		TextView selectedReasonTextView;
		ImageView iconImageView;
	}

	public NearbyVehiclesAdapter(Context context, List<NearbyVehicle> nearbyVehicles, int selectedPosition, NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason) {
		// The caller's list is handed to ArrayAdapter as it is, so the adapter shows and changes
		// that same list.
		super(context, R.layout.list_view_item_nearby_vehicles, nearbyVehicles);
		this.selectedPosition = selectedPosition;
		selectedVehicleReason = automaticallySelectedVehicleReason;
		setSelectedVehicleString();
	}

	@Override
	public NearbyVehicle getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_view_item_nearby_vehicles, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.labelTextView = (TextView) view.findViewById(R.id.list_view_item_nearby_vehicles_label);
			viewHolder.selectedReasonTextView = (TextView) view.findViewById(R.id.list_view_item_nearby_vehicle_selection_reason);
			viewHolder.iconImageView = (ImageView) view.findViewById(R.id.list_view_item_nearby_vehicles_icon);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		NearbyVehicle nearbyVehicle = getItem(position);
		if(nearbyVehicle != null) {
			viewHolder.labelTextView.setText(nearbyVehicle.getLabel());

			// if the list item is selected then set the text color, clear the icon background and show a tick
			if(selectedPosition == position) {
				view.setSelected(true);
				viewHolder.labelTextView.setTextColor(getContext().getResources().getColor(R.color.primary_dark_blue));
				// Clearing the background removes the signal background that unselected rows set,
				// since a recycled view may still carry it.
				viewHolder.iconImageView.setBackgroundResource(0);
				viewHolder.iconImageView.setImageResource(R.drawable.tick);

				// The reason label is only shown when the selected row is the first one.
				if(position == 0) {
					viewHolder.selectedReasonTextView.setVisibility(View.VISIBLE);
					viewHolder.selectedReasonTextView.setText(automaticallySelectedVehicleReason);
					viewHolder.selectedReasonTextView.setTextColor(getContext().getResources().getColor(R.color.primary_green));
				}

			} else {
				// Unselected rows hide the reason label and restore the signal background, the
				// signal icon and white text, so a recycled row that was selected loses its tick.
				viewHolder.selectedReasonTextView.setVisibility(View.GONE);
				viewHolder.iconImageView.setBackgroundResource(R.drawable.signal_bg_icon);
				viewHolder.iconImageView.setImageResource(getSignalStrengthIcon(nearbyVehicle.getProximity()));
				viewHolder.labelTextView.setTextColor(Color.WHITE);
			}
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list is redrawn before the event is logged, and the logging call carries no vehicle
		// data.
		view.setSelected(true);
		selectedPosition = position;
		notifyDataSetChanged();
		FirebaseEventLogger.INSTANCE.selectedANearbyVehicle();
	}

	/**
	 * Lower range numbers get more bars: RANGE_1 is full, RANGE_2 three bars, RANGE_3 two and
	 * RANGE_4 one. Any other value keeps zero bars.
	 */
	private int getSignalStrengthIcon(Proximity proximity) {
		int res = R.drawable.signal_0_bars;

		switch(proximity) {
			case RANGE_1:
				res = R.drawable.signal_full;
				break;
			case RANGE_2:
				res = R.drawable.signal_3_bars;
				break;
			case RANGE_3:
				res = R.drawable.signal_2_bars;
				break;
			case RANGE_4:
				res = R.drawable.signal_1_bars;
				break;
		}

		return res;
	}

	private void setSelectedVehicleString() {
		// A null reason skips the switch, which would throw on a null enum.
		if(selectedVehicleReason != null) {
			switch (selectedVehicleReason) {
				case NEARBY:
					automaticallySelectedVehicleReason = getContext().getString(R.string.vehicle_check_reason_nearby);
					break;
				case CURRENTLY_ASSIGNED:
					automaticallySelectedVehicleReason = getContext().getString(R.string.vehicle_check_reason_currently_assigned);
					break;
				case RECENTLY_ASSIGNED:
					automaticallySelectedVehicleReason = getContext().getString(R.string.vehicle_check_reason_recently_assigned);
					break;
				default:
					break;
			}
		}
	}
}
