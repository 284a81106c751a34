/*
 * Feeds a swipeable ExpandableListView with current stops grouped under CurrentHeader values and
 * handles its swipe callbacks. Swipe events arrive with flat positions, in which each group header
 * takes one slot. getGroupAndChildPositions and getGeneralPosition convert between those flat
 * positions and group and child indexes. openedPosition tracks the one swiped-open row so its
 * arrow can be drawn rotated. Row buttons and swipe outcomes are reported to a
 * StopListViewListener, and every report is skipped while no listener is set. After a collapse or
 * update, the adapter edits its own map and calls notifyDataSetChanged.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.ui.views.expandableswipelistview.SwipeListViewListener;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ExpandableStopsAdapter extends BaseExpandableListAdapter implements SwipeListViewListener {

    private List<CurrentHeader> headers;
    private Map<CurrentHeader, List<Stop>> headersStopsMap;
    private Context context;
    /**
     * Flat position of the row currently swiped open, or -1 when none is. getChildView compares it
     * with each row's getGeneralPosition result.
     */
    private int openedPosition = -1;
    private StopListViewListener listViewListener;
    private String userDateFormat;
    private String userTimeFormat;

    public void setListViewListener(StopListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    public ExpandableStopsAdapter(Context context, Map<CurrentHeader, List<Stop>> headersStopsMap) {
        this.context = context;
        this.headersStopsMap = headersStopsMap;
        // The index in this key snapshot is the group position, so setData rebuilds it together
        // with the map.
        this.headers = new ArrayList<>(headersStopsMap.keySet());
        // The formats are read once and reused for every row this adapter binds.
        this.userDateFormat = AppUiUtils.getUserDateFormat();
        this.userTimeFormat = AppUiUtils.getUserTimeFormat();
    }

    public void setData(Map<CurrentHeader, List<Stop>> headersStopsMap) {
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
        if (groupPosition < headers.size()) {
            CurrentHeader header = headers.get(groupPosition);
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
    public CurrentHeader getGroup(int groupPosition) {
        if (groupPosition < headers.size()) {
            return headers.get(groupPosition);
        }
        return null;
    }

    @Override
    public Stop getChild(int groupPosition, int childPosition) {
        if (groupPosition < headers.size()) {
            CurrentHeader header = headers.get(groupPosition);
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
        // The group id is the enum constant's hashCode, so a header keeps the same id when groups
        // before it are removed. Positions beyond the list fall back to the position itself.
        CurrentHeader header = getGroup(groupPosition);
        return header != null ? header.hashCode() : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CurrentHeader header = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_stops_header, parent, false);
        }

        TextView headerTitle = (TextView) convertView.findViewById(R.id.view_stops_header_title);
        headerTitle.setText(header.getStringText(context));

        View expandableIcon = convertView.findViewById(R.id.view_stops_header_expand_icon);
        // Only the OUTSTANDING group shows the arrow, turned 90 degrees while expanded and 0 while
        // collapsed.
        if (getGroup(groupPosition) == CurrentHeader.OUTSTANDING) {
            expandableIcon.setVisibility(View.VISIBLE);
            expandableIcon.setRotation(isExpanded ? 90 : 0);
        } else {
            expandableIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int onChangeSwipeMode(int position) {
        return 0;
    }

    @Override
    public void onClickFrontView(int position) {
        // The flat position is mapped to a group and child to find the stop, and the listener
        // receives the flat position unchanged.
        if (listViewListener != null) {
            listViewListener.onStopSelected(getChild(position), position);
        }
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }


    /**
     * Caches a row's views in its tag. needInflate marks a row whose action button was clicked so
     * that it is inflated anew rather than reused.
     */
    public class StopItemViewHolder {
        TextView nameTextView;
        TextView addressTextView;
        TextView orderTextView;
        TextView scheduledDateTextView;
        View completeButton;
        View refuseButton;
        View inProgressButton;
        View arrowIcon;
        TextView priorityTag;
        TextView inProgressTag;
        boolean needInflate = false;

        public View getArrowIcon() {
            return arrowIcon;
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Stop stop = getChild(groupPosition, childPosition);
        final StopItemViewHolder holder;
        // A new row is inflated when there is nothing to recycle or when the recycled row was
        // flagged by StopActionClickListener. Either way, a row that ran an action is replaced
        // instead of rebound.
        if (convertView == null || (convertView != null && ((StopItemViewHolder) convertView.getTag()).needInflate)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_view_item_stop, parent, false);
            holder = new StopItemViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.list_view_item_stop_name_text_view);
            holder.orderTextView = (TextView) convertView.findViewById(R.id.list_view_item_stop_order_text_view);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.list_view_item_stop_address_text_view);
            holder.scheduledDateTextView = (TextView) convertView.findViewById(R.id.list_view_item_stop_scheduled_date_text_view);
            holder.completeButton = convertView.findViewById(R.id.list_view_item_stop_complete_button);
            holder.completeButton.setClickable(true);
            holder.inProgressButton = convertView.findViewById(R.id.list_view_item_stop_in_progress_button);
            holder.inProgressButton.setClickable(true);
            holder.refuseButton = convertView.findViewById(R.id.list_view_item_stop_refuse_button);
            holder.priorityTag = (TextView) convertView.findViewById(R.id.list_view_item_stop_priority_text_view);
            holder.inProgressTag = (TextView) convertView.findViewById(R.id.list_view_item_stop_in_progress_text_view);
            holder.refuseButton.setClickable(true);
            holder.arrowIcon = convertView.findViewById(R.id.list_view_item_stop_arrow_icon);
            // A freshly inflated row starts unflagged, so later binds can recycle it.
            holder.needInflate = false;
            convertView.setTag(holder);
        } else {
            holder = (StopItemViewHolder) convertView.getTag();
        }

        if (stop != null) {
            String stopName = stop.getAddressLine1() != null ? stop.getAddressLine1() : "";
            holder.nameTextView.setText(stopName);
            holder.orderTextView.setText(String.valueOf(stop.getLocalOrder()));

            if (stop.getScheduledDateUtc() != null) {
                DateTime scheduledDate = stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone());
                // Only the calendar day is compared with local now. A stop scheduled on an earlier
                // day gets its date on a first line before the time, while today or later shows
                // only the time. For example, yesterday at 09:30 gives the formatted date, a line
                // break, then 09:30.
                boolean isBeforeTodayDate = StopsScheduledDateComparator.compareDateOnly(scheduledDate, DateUtils.getLocalDateTime()) < 0;
                String formattedDate = isBeforeTodayDate ? DateUtils.formatDate(scheduledDate, userDateFormat) + "\n" : "";
                String formattedTime = DateUtils.formatTime(scheduledDate, userTimeFormat);
                String completeDateTime = formattedDate + formattedTime;

                holder.scheduledDateTextView.setVisibility(View.VISIBLE);
                holder.scheduledDateTextView.setText(completeDateTime);
            } else {
                // INVISIBLE keeps the date view's space in the row when there is no scheduled
                // date.
                holder.scheduledDateTextView.setVisibility(View.INVISIBLE);
            }

            if (stop.getAddressLine1() != null) {
                String addressString = stop.getAddressLine1();
                // The leading ", " is removed from the address view only; the name view above
                // shows the raw first line.
                if (stop.getAddressLine1().startsWith(", ")) {
                    addressString = stop.getAddressLine1().replaceFirst(", ", "");
                }
                holder.addressTextView.setText(addressString);
            } else {
                holder.addressTextView.setText("");
            }

            // Flat position of this row, matching the positions that swipe callbacks use. For
            // example, group 1 child 0 after a group 0 of three stops gives (3 + 1) + (0 + 1) = 5.
            int position = getGeneralPosition(groupPosition, childPosition);
            // A new listener is made on every bind so the stop, view and position it captures
            // belong to what this row shows now.
            StopActionClickListener btnsClickListener = new StopActionClickListener(stop, convertView, position);
            holder.completeButton.setOnClickListener(btnsClickListener);
            holder.refuseButton.setOnClickListener(btnsClickListener);
            holder.inProgressButton.setOnClickListener(btnsClickListener);

            // Only the row recorded in openedPosition draws its arrow at 90 degrees, and every
            // other row resets to 0 because views are recycled.
            if (openedPosition != position) {
                holder.arrowIcon.setRotation(0);
            } else {
                holder.arrowIcon.setRotation(90);
            }

            if (stop.getPriority().isUrgent()) {
                holder.priorityTag.setVisibility(View.VISIBLE);
            } else {
                holder.priorityTag.setVisibility(View.GONE);
            }

            // An in-process stop shows the in-progress tag in place of the in-progress button.
            if (stop.getStopStatus().getStopStatusType() == StopStatusType.IN_PROCESS) {
                holder.inProgressTag.setVisibility(View.VISIBLE);
                holder.inProgressButton.setVisibility(View.GONE);
            } else {
                holder.inProgressTag.setVisibility(View.GONE);
                holder.inProgressButton.setVisibility(View.VISIBLE);
            }

            // Order badges use a red circle in the OUTSTANDING group and a dark grey circle in
            // every other group.
            if (getGroup(groupPosition) == CurrentHeader.OUTSTANDING) {
                holder.orderTextView.setBackgroundResource(R.drawable.red_pastel_circle);
            } else {
                holder.orderTextView.setBackgroundResource(R.drawable.dark_grey_circle);
            }

        }

        return convertView;
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Converts a flat position to group and child, then reuses the bounds-checked getChild, so it
     * returns null when nothing is found.
     */
    private Stop getChild(int absolutePosition) {
        int[] res = getGroupAndChildPositions(absolutePosition);
        return getChild(res[0], res[1]);
    }

    /**
     * Deletes the stop at a flat position from the list held in headersStopsMap, in place. When
     * that leaves the group empty, both its map entry and its header are removed, shifting later
     * groups down one position before the redraw.
     */
    private void remove(int absolutePosition) {
        int[] res = getGroupAndChildPositions(absolutePosition);

        int groupPosition = res[0];
        int childPosition = res[1];

        CurrentHeader header = headers.get(groupPosition);
        List<Stop> stops = headersStopsMap.get(header);
        if (childPosition < stops.size()) {
            stops.remove(childPosition);
        }
        if (stops.size() > 0) {
            headersStopsMap.put(header, stops);
        } else {
            headersStopsMap.remove(header);
            headers.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the stop at a flat position and redraws; unlike remove, it never drops a group.
     */
    private void update(int absolutePosition, Stop stopItemCompleted) {
        int[] res = getGroupAndChildPositions(absolutePosition);

        int groupPosition = res[0];
        int childPosition = res[1];

        CurrentHeader header = headers.get(groupPosition);
        List<Stop> stops = headersStopsMap.get(header);
        if (childPosition < stops.size()) {
            stops.set(childPosition, stopItemCompleted);
        }
        if (stops.size() > 0) {
            headersStopsMap.put(header, stops);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onOpened(int absolutePosition, boolean toRight) {
        // Only opens with toRight false are recorded, and an open to the right leaves
        // openedPosition as it was.
        if (!toRight) {
            if (openedPosition != absolutePosition) {
                openedPosition = absolutePosition;
            }
        }
    }

    @Override
    public void onClosed(int absolutePosition, boolean fromRight) {
        // Cleared only when the row recorded as open is closed with fromRight false.
        if (!fromRight) {
            if (openedPosition == absolutePosition) {
                openedPosition = -1;
            }
        }
    }

    @Override
    public void onTouchListView() {

    }

    @Override
    public void onMove(int position, float x) {

    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean fromRight) {
    }

    @Override
    public void onCollapsed(int position) {
        // The stop is read before remove because removal shifts every later flat position. The
        // listener gets the stop and its old position, and then the adapter deletes the stop and
        // redraws.
        openedPosition = -1;
        Stop stop = getChild(position);

        if (listViewListener != null) {
            listViewListener.onStopItemRemoved(stop, position);
        }
        remove(position);
    }

    @Override
    public void onRestored(int position) {
        if (listViewListener != null) {
            listViewListener.onStopItemReadded(getChild(position), position);
        }
    }

    @Override
    public void onUpdated(int position) {
        // update stores the same stop object back into its slot, so its visible effect is the
        // redraw with openedPosition cleared.
        openedPosition = -1;
        Stop stop = getChild(position);

        if (listViewListener != null) {
            listViewListener.onStopItemUpdated(stop, position);
        }
        update(position, stop);
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    /**
     * Click handler shared by the row's complete, in-progress and refuse buttons. It carries the
     * stop, row view and flat position captured at bind time.
     */
    private class StopActionClickListener implements View.OnClickListener {

        private Stop stop;
        private int position;
        private View view;

        public StopActionClickListener(Stop itemStop, View itemView, int itemPosition) {
            stop = itemStop;
            position = itemPosition;
            view = itemView;
        }

        @Override
        public void onClick(View itemView) {
            if (listViewListener != null) {
                // The row is flagged through its holder before the callback, so getChildView
                // inflates a fresh row in its place instead of reusing this one.
                StopItemViewHolder holder=(StopItemViewHolder)view.getTag();
                holder.needInflate=true;
                view.setTag(holder);
                // Dispatches on the id of the clicked button, and clicks from any other id report
                // nothing.
                switch (itemView.getId()) {
                    case R.id.list_view_item_stop_complete_button:
                        listViewListener.onStopCompleted(stop, position);
                        break;
                    case R.id.list_view_item_stop_in_progress_button:
                        listViewListener.onStopInProgress(stop, position);
                        break;
                    case R.id.list_view_item_stop_refuse_button:
                        listViewListener.onStopRefused(stop, position);
                        break;
                }
            }
        }
    }

    /**
     * Callbacks for row actions and swipe outcomes. Each position passed is a flat position in
     * which every group header takes one slot.
     */
    public interface StopListViewListener {
        public void onStopCompleted(Stop stop, final int position);

        public void onStopInProgress(Stop stop, final int position);

        public void onStopRefused(Stop stop, final int position);

        public void onStopItemRemoved(Stop stop, final int position);

        public void onStopItemUpdated(Stop stop, final int position);

        public void onStopItemReadded(Stop stop, final int position);

        public void onStopSelected(Stop stop, final int position);
    }

    // Maps a flat list position, where each group header takes one slot, to group and child indexes.
    public int[] getGroupAndChildPositions(int absolutePosition) {
        int groupPosition = 0;
        int childPosition = 0;
        boolean found = false;
        // Each pass subtracts one group's header slot and its children while the remainder still
        // lies past that group. For example, with groups of 3 and 2 stops and position 5: 5 - 3 -
        // 1 = 1 > 0 skips group 0, then 1 - 2 - 1 = -2 selects group 1, child 1 - 1 = 0.
        for (int i = 0; i < getGroupCount(); i++) {
            if (absolutePosition - getChildrenCount(i) - 1 > 0) {
                absolutePosition = absolutePosition - getChildrenCount(i) - 1;
                continue;
            }
            groupPosition = i;
            found = true;
            break;
        }
        // When the position lies past every group, found stays false and {0, 0} is returned.
        if (found) {
            childPosition = absolutePosition - 1;
        }
        return new int[]{groupPosition, childPosition};
    }

    /**
     * Inverse of getGroupAndChildPositions. It adds a header slot plus the children of each
     * earlier group, then this group's own header slot and the child index.
     */
    public int getGeneralPosition(int groupPosition, int childPosition) {
        int res = 0;
        for (int i = 0; i <= groupPosition; i++) {
            if (i < groupPosition) {
                res = res + getChildrenCount(i) + 1;
            } else {
                res = res + childPosition + 1;
            }
        }
        return res;
    }
}
