/*
 * Builds the rows of the journey list. Each row shows the start weekday and time, the duration,
 * the distance in the configured unit and the start address, and the row at selectedPosition is
 * drawn highlighted. The fragment calls onItemClick and setData, and both end with the list
 * redrawing: onItemClick calls notifyDataSetChanged directly, while setData relies on
 * ArrayAdapter's clear and addAll to notify. The time pattern and the distance unit come from the
 * driver configuration.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.NearbyVehicleJourney;
import com.briratro.reveal.driver.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NearbyVehicleJourneysAdapter extends ArrayAdapter<NearbyVehicleJourney> implements AdapterView.OnItemClickListener {
  /**
   * Index of the highlighted row. It is 0 unless a constructor says otherwise, so the first row is
   * highlighted before any click.
   */
  private int selectedPosition;
  /**
   * Built once per adapter from the configured pattern with a US locale, so times do not follow
   * the device language.
   */
  private DateTimeFormatter timeFormatter;

  static class ViewHolder {
    TextView startDateLabel, durationLabel, distanceLabel, inProgressLabel, startLocationLabel, startAddressLabel;
    ImageView journeyIcon, journeyIconShort;

  }

  public NearbyVehicleJourneysAdapter(Context context, List<NearbyVehicleJourney> nearbyVehicleJourneys, int selectedPosition) {
    // Copying into a new ArrayList gives the adapter its own mutable list, which clear and addAll
    // in setData need.
    super(context, R.layout.list_view_item_journey, new ArrayList<NearbyVehicleJourney>(nearbyVehicleJourneys));
    this.selectedPosition = selectedPosition;
    timeFormatter = DateTimeFormat.forPattern(DriverApp.getInstance().getDriverConfiguration().getTimeFormat()).withLocale(Locale.US);
  }

  public NearbyVehicleJourneysAdapter(Context context, List<NearbyVehicleJourney> nearbyVehicleJourneys) {
    super(context, R.layout.list_view_item_journey, new ArrayList<NearbyVehicleJourney>(nearbyVehicleJourneys));
    selectedPosition = 0;
    timeFormatter = DateTimeFormat.forPattern(DriverApp.getInstance().getDriverConfiguration().getTimeFormat()).withLocale(Locale.US);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only the index is kept. notifyDataSetChanged then rebinds every visible row, so the old
    // highlight is removed and the new one is drawn.
    selectedPosition = position;
    view.setSelected(true);
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder viewHolder;

    // A null view means there is no row to recycle; otherwise the holder cached in the view's tag
    // is reused.
    if(view == null) {
      LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.list_view_item_journey, parent, false);

      // cache the child views in a view holder so findViewById isn't repeated for each reused list item
      viewHolder = new ViewHolder();

      viewHolder.startDateLabel = (TextView) view.findViewById(R.id.startDateLabel);
      viewHolder.durationLabel = (TextView) view.findViewById(R.id.durationLabel);
      viewHolder.distanceLabel = (TextView) view.findViewById(R.id.distanceLabel);
      viewHolder.inProgressLabel = (TextView) view.findViewById(R.id.inProgressLabel);
      viewHolder.startLocationLabel = (TextView) view.findViewById(R.id.startLocationLabel);
      viewHolder.startAddressLabel = (TextView) view.findViewById(R.id.startAddressLabel);
      viewHolder.journeyIcon = (ImageView) view.findViewById(R.id.journeyIcon);
      viewHolder.journeyIconShort = (ImageView) view.findViewById(R.id.journeyIconShort);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }

    NearbyVehicleJourney nearbyVehicleJourney = getItem(position);

    if(nearbyVehicleJourney != null) {
      // The weekday uses SimpleDateFormat with the default locale, unlike the time, which uses the
      // US-locale formatter. The label joins the two with a space.
      String startDay = new SimpleDateFormat("EEE").format(nearbyVehicleJourney.getStartTime().toDate());
      String startTime = timeFormatter.print(nearbyVehicleJourney.getStartTime());
      // The duration is converted to seconds before the cast, so a fractional minute is kept:
      // 12.7 becomes 762.
      String durationString = Utils.Time.toFullDuration(getContext(), Utils.Time.roundToMinutes( (int)(nearbyVehicleJourney.getDuration() * 60)));
      // The distance is converted to the configured unit, rounded to an integer, then followed by
      // a space and the upper-case plural unit name. For example, 12.0 after conversion gives "12
      // " followed by that name.
      String distance = String.valueOf((int)Utils.Convert.toDistance(nearbyVehicleJourney.getDistance(),
        DriverApp.getInstance().getDriverConfiguration().getDistanceUnit(), Utils.Convert.RoundingType.INTEGER))
              .concat(" ")
              .concat(Utils.L10N
                .getDistanceUnitAsStringPlural(getContext(), DriverApp.getInstance().
                  getDriverConfiguration().getDistanceUnit()).toUpperCase());

      viewHolder.startDateLabel.setText(startDay + " " + startTime);
      viewHolder.durationLabel.setText(durationString);
      viewHolder.distanceLabel.setText(distance);
      viewHolder.startAddressLabel.setText(nearbyVehicleJourney.getAddress());

      // Both branches set the background, the icon and both text colors, so a recycled row never
      // keeps styling from the position it showed before.
      if (selectedPosition == position) {
        view.setSelected(true);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        if (viewHolder.journeyIconShort != null) {
          viewHolder.journeyIconShort.setImageResource(R.drawable.journey_icon_dark_short);
        } else {
          viewHolder.journeyIcon.setImageResource(R.drawable.journey_icon_dark);
        }
        viewHolder.startLocationLabel.setTextColor(getContext().getResources().getColor(R.color.primary_light_grey));
        viewHolder.startAddressLabel.setTextColor(getContext().getResources().getColor(R.color.primary_dark_blue));
      } else {
        viewHolder.startLocationLabel.setTextColor(getContext().getResources().getColor(R.color.primary_dark_blue));
        viewHolder.startAddressLabel.setTextColor(getContext().getResources().getColor(R.color.white));

        // use the short journey icon when the layout provides one, otherwise the full one
        if (viewHolder.journeyIconShort != null) {
          viewHolder.journeyIconShort.setImageResource(R.drawable.journey_icon_light_short);
        } else {
          viewHolder.journeyIcon.setImageResource(R.drawable.journey_icon_light);
        }
        // Unselected rows alternate their background by position: rows 0, 2 and 4 get the even
        // color, and rows 1, 3 and 5 the odd one.
        if (position % 2 == 0) {
          view.setBackgroundColor(getContext().getResources().getColor(R.color.journey_list_item_even));
        } else {
          view.setBackgroundColor(getContext().getResources().getColor(R.color.journey_list_item_odd));
        }
      }
    }
    return view;
  }

  /**
   * Replaces all rows, and ArrayAdapter's clear and addAll notify the list so it redraws.
   * selectedPosition is left unchanged, so the highlight stays on the same index.
   */
  public void setData(List<NearbyVehicleJourney> nearbyVehicleJourneys) {
    clear();
    addAll(nearbyVehicleJourneys);
  }
}
