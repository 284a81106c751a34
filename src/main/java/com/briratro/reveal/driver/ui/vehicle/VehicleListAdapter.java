/*
 * Backs a vehicle list view with a list that can be replaced, re-sorted and narrowed by a search
 * prefix. add, clear, the two sort methods, getList and the filter's background step share one
 * lock over the shown list and a saved full list. The first filtering pass copies the shown list
 * into that saved list, so later prefixes match against the full set rather than an already
 * narrowed one. clear drops the saved list, so data added afterwards becomes the new base, and
 * each published filter result replaces the shown list and notifies the view.
 */
package com.briratro.reveal.driver.ui.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.types.Proximity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VehicleListAdapter extends BaseAdapter implements Filterable {
    private final Object aLock = new Object();
    private final Filter vehicleSearchFilter = new VehicleSearchFilter();
    private final LayoutInflater inflater;
    private final VehicleUiSort vehicleUiSort;
    /**
     * The rows currently shown; replaced wholesale by each published filter result.
     */
    private List<BaseVehicle> vehiclesList = new ArrayList<>();
    /**
     * The full list the filter matches against; null until the first filtering pass and after each
     * clear.
     */
    private List<BaseVehicle> originalVehicles;

    public VehicleListAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        vehicleUiSort = new VehicleUiSort(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        if(vehiclesList != null){
            count = vehiclesList.size();
        }
        return count;
    }

    @Override
    public BaseVehicle getItem(int position) {
        return vehiclesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return vehiclesList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_item_vehicle_nearby, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.signalIcon = (ImageView) convertView
                    .findViewById(R.id.list_view_item_vehicle_nearby_signal);
            viewHolder.vehicleName = (TextView) convertView.findViewById(R.id.list_view_item_vehicle_label);
            viewHolder.addButton = (ImageView) convertView.findViewById(R.id.list_view_item_vehicle_nearby_add_button);
            convertView.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final BaseVehicle vehicle = getItem(position);
        if (vehicle != null) {
            // Only nearby vehicles show a proximity icon; for other vehicles the icon is hidden,
            // which a recycled row needs since it may have shown one before.
            if (vehicle instanceof NearbyVehicle) {
                viewHolder.signalIcon.setVisibility(View.VISIBLE);
                viewHolder.signalIcon.setImageResource(getSignalStrengthIcon(((NearbyVehicle) vehicle).getProximity()));
            }else {
                viewHolder.signalIcon.setVisibility(View.GONE);
            }
            viewHolder.vehicleName.setText(vehicle.getLabel());
        }

        return convertView;
    }

    public void add(final Collection<? extends BaseVehicle> collection) {
        synchronized (aLock) {
            if (null == vehiclesList) {
                vehiclesList = new ArrayList<>();
            }

            // clear also drops the saved filter base, so the new collection becomes what the next
            // filter pass matches against.
            clear();
            vehiclesList.addAll(collection);
        }
    }

    public List<BaseVehicle> getList() {
        synchronized (aLock) {
            // Returns a copy, so callers can change it without touching the adapter's list.
            return  new ArrayList<>(vehiclesList);
        }
    }

    private int getSignalStrengthIcon(final Proximity unitRange) {
        // RANGE_1 through RANGE_4 map to full, three, two and one bars; any other proximity falls
        // back to zero bars.
        int signalStrength = R.drawable.signal_bar_0_dark;

        switch (unitRange) {
            case RANGE_1:
                signalStrength = R.drawable.signal_bar_full_dark;
                break;
            case RANGE_2:
                signalStrength = R.drawable.signal_bar_3_dark;
                break;
            case RANGE_3:
                signalStrength = R.drawable.signal_bar_2_dark;
                break;
            case RANGE_4:
                signalStrength = R.drawable.signal_bar_1_dark;
                break;
            default:
                break;
        }

        return signalStrength;
    }

    public void sortNearByVehicles() {
        synchronized (aLock) {
            // The snapshot is taken first because add calls clear, which nulls originalVehicles;
            // the snapshot is then sorted and restored so an active search keeps its full base.
            final List<BaseVehicle> snapshot = originalVehicles;
            // The sorted list is built before add clears vehiclesList, so the argument is not
            // emptied. Only NearbyVehicle entries survive this sort.
            add(vehicleUiSort.sortNearByVehicles(vehiclesList));
            if (snapshot != null) {
                originalVehicles = new ArrayList<>(vehicleUiSort.sortNearByVehicles(snapshot));
            }
        }
    }

    public void sortVehicles() {
        synchronized (aLock) {
            final List<BaseVehicle> snapshot = originalVehicles;
            // Same order of steps as sortNearByVehicles, but this sort keeps only Vehicle entries,
            // grouped by a leading letter, then a digit, then anything else.
            add(vehicleUiSort.sortVehicles(vehiclesList));
            if (snapshot != null) {
                originalVehicles = new ArrayList<>(vehicleUiSort.sortVehicles(snapshot));
            }
        }
    }

    public void clear() {
        synchronized (aLock) {
            if (vehiclesList != null) {
                vehiclesList.clear();
            }
            originalVehicles = null;
        }
    }

    @Override
    public Filter getFilter() {
        return vehicleSearchFilter;
    }

    private class ViewHolder {
        ImageView signalIcon;
        TextView vehicleName;
        ImageView addButton;

    }

    private final class VehicleSearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();

            final List<BaseVehicle> snapshot;
            synchronized (aLock) {
                // Runs on the filter's worker thread, so it copies originalVehicles under the lock
                // and matches against that copy.
                if (originalVehicles == null) {
                    originalVehicles = new ArrayList<>(vehiclesList);
                }
                snapshot = new ArrayList<>(originalVehicles);
            }

            // A null or empty prefix returns the whole saved list.
            if (prefix == null || prefix.length() == 0) {
                results.values = snapshot;
                results.count = snapshot.size();
            } else {
                // Matching ignores case: for prefix "va" a label "Red Van 12" fails the
                // whole-label test, then splits into red, van and 12, and matches on van.
                final String prefixString = prefix.toString().toLowerCase();

                final List<BaseVehicle> newValues = new ArrayList<>();

                // A vehicle matches if its label or any word of it starts with the prefix
                prefixFor:
                for(final BaseVehicle vehicle : snapshot) {
                    final String value = vehicle.getLabel().toLowerCase();

                    if (value.startsWith(prefixString)) {
                        newValues.add(vehicle);
                    } else {
                        final String[] words = value.split(" ");

                        for(final String word : words) {
                            if(word.startsWith(prefixString)) {
                                newValues.add(vehicle);

                                // Continuing the outer loop adds each vehicle at most once, even
                                // if several words match.
                                continue prefixFor;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; an empty result calls notifyDataSetInvalidated instead of
            // notifyDataSetChanged.
            vehiclesList = (List<BaseVehicle>) results.values;

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
