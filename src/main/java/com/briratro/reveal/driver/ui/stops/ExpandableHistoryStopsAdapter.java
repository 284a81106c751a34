/*
 * Feeds an ExpandableListView with past stops grouped under HistoryHeader values. Groups come from
 * the key set of a map, and children come from each key's list. The constructor and setData both
 * rebuild the header list from the map's keys, so group order follows that map's key iteration
 * order. setData then calls notifyDataSetChanged to redraw. Group and child lookups return zero or
 * null for positions out of range. Each row shows the controller's status label, the address and
 * the local status date and time, and group headers hide their expand icon.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ExpandableHistoryStopsAdapter extends BaseExpandableListAdapter {

    /**
     * Snapshot of the map's keys, where the index is the group position. It is rebuilt each time
     * the map is replaced so the two stay in step.
     */
    private List<HistoryHeader> headers;
    private Map<HistoryHeader, List<Stop>> headersStopsMap;
    private Context context;
    private IControllerFragment controller;
    private String userDateFormat;
    private String userTimeFormat;


    /**
     * A FragmentActivity is required because its support fragment manager is handed to
     * ControllerFragment.create. The user date and time formats are read once here and kept for
     * the adapter's lifetime.
     */
    public ExpandableHistoryStopsAdapter(FragmentActivity context, Map<HistoryHeader, List<Stop>> headersStopsMap) {
        this.context = context;
        this.headersStopsMap = headersStopsMap;
        this.controller = ControllerFragment.create(context.getSupportFragmentManager());
        this.headers = new ArrayList<>(headersStopsMap.keySet());
        this.userDateFormat = AppUiUtils.getUserDateFormat();
        this.userTimeFormat = AppUiUtils.getUserTimeFormat();
    }

    public void setData(Map<HistoryHeader, List<Stop>> headersStopsMap) {
        this.headersStopsMap = headersStopsMap;
        headers = new ArrayList<>(headersStopsMap.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the header list, a header missing from the map, or a null list all count
        // as an empty group.
        if (groupPosition < headers.size()) {
            HistoryHeader header = headers.get(groupPosition);
            if (headersStopsMap.containsKey(header)) {
                List<Stop> stops = headersStopsMap.get(header);
                if (stops != null) {
                    return stops.size();
                }
            }
        }
        return 0;
    }

    @Override
    public HistoryHeader getGroup(int groupPosition) {
        if (groupPosition < headers.size()) {
            return headers.get(groupPosition);
        }
        return null;
    }

    @Override
    public Stop getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing for any out-of-range group or child, and getChildView
        // checks for that null before binding.
        if (groupPosition < headers.size()) {
            HistoryHeader header = headers.get(groupPosition);
            if (headersStopsMap.containsKey(header)) {
                List<Stop> stops = headersStopsMap.get(header);
                if (stops != null && childPosition < stops.size()) {
                    return stops.get(childPosition);
                }
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HistoryHeader header = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_stops_header, parent, false);
        }

        TextView headerTitle = (TextView) convertView.findViewById(R.id.view_stops_header_title);
        headerTitle.setText(header.getStringText(context));

        View expandableIcon = convertView.findViewById(R.id.view_stops_header_expand_icon);
        // The header layout carries an expand arrow, which this adapter hides for every history
        // group.
        expandableIcon.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds the row's three text views in its tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView nameTextView;
        TextView addressTextView;
        TextView statusDateTextView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_view_item_history_stop, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.list_view_item_history_stop_name_text_view);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.list_view_item_history_stop_address_text_view);
            holder.statusDateTextView = (TextView) convertView.findViewById(R.id.list_view_item_history_stop_status_date_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Stop stop = getChild(groupPosition, childPosition);
        if (stop != null) {
            // The name is the uppercased status label plus a space, then the first address line.
            // For example, label "Done" and address "5 Elm St" give "DONE 5 Elm St".
            StringBuilder stopName = new StringBuilder();
            IControllerFragment controller = this.controller;
            if (controller != null) {
                StopStatus stopStatus = controller.getStopStatus(stop);
                // A label resource id that is not positive is skipped, so getString is only called
                // with a positive id.
                if (stopStatus != null && stopStatus.getStopStatusType().getLabelResourceId() > 0) {
                    stopName.append(context.getString(stopStatus.getStopStatusType().getLabelResourceId()).toUpperCase()).append(" ");
                }
            }
            // When the address is null, the address view is cleared so a recycled row's value is
            // not shown.
            if (stop.getAddressLine1() != null) {
                stopName.append(stop.getAddressLine1());
                String addressString = stop.getAddressLine1();
                // A leading ", " is dropped only in the address view, while the name keeps the raw
                // value; for example, ", Oak Rd" shows as "Oak Rd" here.
                if (stop.getAddressLine1().startsWith(", ")) {
                    addressString = stop.getAddressLine1().replaceFirst(", ", "");
                }
                holder.addressTextView.setText(addressString);
            } else {
                holder.addressTextView.setText("");
            }
            holder.nameTextView.setText(stopName.toString());
            if (stop.getStatusDateUtc() != null) {
                // The stored status date is UTC and is shifted to the local zone before
                // formatting. The date and the time are put on separate lines.
                DateTime statusDate = stop.getStatusDateUtc().withZone(DateUtils.getLocalTimeZone());
                holder.statusDateTextView.setVisibility(View.VISIBLE);
                String formattedDate = DateUtils.formatDate(statusDate, userDateFormat);
                String formattedTime = DateUtils.formatTime(statusDate, userTimeFormat);
                String completeDateTime = formattedDate + "\n" + formattedTime;
                holder.statusDateTextView.setText(completeDateTime);
            } else {
                // INVISIBLE rather than GONE keeps the view's space in the row layout.
                holder.statusDateTextView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
