/*
 * Adapts the display settings items into rows of a title and a switch, reusing inflated rows
 * through a ViewHolder kept in each row's tag. It keeps the ListView it serves so that a switch
 * tap can be replayed as a click on that list position, which is how the owning fragment learns of
 * the change.
 */
package com.briratro.reveal.driver.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.briratro.reveal.driver.R;

import java.util.List;

public class DisplaySettingsListAdapter extends BaseAdapter {
	private Context context;
	private List<DisplaySettingsListViewItem> rowItem;
    private ListView parentList;

	public DisplaySettingsListAdapter(Context context, List<DisplaySettingsListViewItem> rowItem, ListView parentList) {
		this.context = context;
		this.rowItem = rowItem;
        this.parentList = parentList;
	}

	@Override
	public int getCount() {
		return rowItem.size();
	}

	@Override
	public DisplaySettingsListViewItem getItem(int position) {
		return rowItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// DisplaySettingsListViewItem does not override equals, so indexOf finds this exact
		// object. The id therefore equals the position unless the same object sits earlier in the
		// list.
		return rowItem.indexOf(getItem(position));
	}

	@Override
	public View getView(final int finalPosition, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its child views looked up; a recycled row brings
		// its holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_view_item_settings_display, parent, false);
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.list_view_item_settings_title);
            holder.theSwitch = (Switch) convertView
                    .findViewById(R.id.list_view_item_display_settings_switch);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

        DisplaySettingsListViewItem row_pos = getItem(finalPosition);
		holder.itemTitle.setText(row_pos.getItemTitle());
        // The switch state is set from the item on every bind, because a recycled row may still
        // show another item's state.
        holder.theSwitch.setChecked(row_pos.isEnabled());
        // Forward switch taps to the list so the fragment handles them as item clicks
        holder.theSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentList.performItemClick(view, finalPosition, 0L);
            }
        });

		return convertView;
	}

	private static class ViewHolder {
        TextView itemTitle;
        Switch theSwitch;
	}
}
