/*
 * Adapts a list of DiagnosticSettingsListViewItem to list rows with two text views, a title and a
 * value. getView inflates the row layout only when no recycled view is given. It stores the
 * looked-up text views in a ViewHolder tag, so recycled rows skip findViewById and only have their
 * text set.
 */
package com.briratro.reveal.driver.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.reveal.driver.R;

import java.util.List;

public class DiagnosticSettingsListAdapter extends BaseAdapter {

    Context context;
    /**
     * Stored by reference from the constructor, not copied.
     */
    List<DiagnosticSettingsListViewItem> rowItem;

    public DiagnosticSettingsListAdapter(Context context, List<DiagnosticSettingsListViewItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares with equals, which the item class does not override, so this matches by
        // identity. It equals the position unless the same item object appears twice, in which
        // case the first index is returned.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row to recycle, so a new row is inflated and its holder is
        // attached as the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_view_item_diagnostic_settings, parent, false);

            holder.itemTitle = (TextView) convertView.findViewById(R.id.list_view_item_settings_title);
            holder.itemAdditionalInfo = (TextView) convertView.findViewById(R.id.list_view_item_settings_additional_info);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // This local shadows the rowItem list field for the rest of the method.
        DiagnosticSettingsListViewItem rowItem = (DiagnosticSettingsListViewItem) getItem(position);

        holder.itemTitle.setText(rowItem.getItemTitle());
        holder.itemAdditionalInfo.setText(rowItem.getItemAdditionalInfo());

        return convertView;
    }

    private static class ViewHolder {
        TextView itemTitle;
        TextView itemAdditionalInfo;
    }
}
