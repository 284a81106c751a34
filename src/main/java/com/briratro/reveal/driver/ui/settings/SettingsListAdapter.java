/*
 * Adapts a list of SettingsListViewItem rows into views with an arrow icon, a title and an
 * additional-info line. Inflated rows are reused through a ViewHolder stored in each row's tag.
 * The adapter keeps the caller's list rather than a copy, so its count and rows follow any change
 * made to that list.
 */
package com.briratro.reveal.driver.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.reveal.driver.R;

import java.util.List;

public class SettingsListAdapter extends BaseAdapter {
    /**
     * These fields are package-private, so other classes in this package can read them.
     */
    Context context;
    List<SettingsListViewItem> rowItem;

    public SettingsListAdapter(Context context, List<SettingsListViewItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its children looked up; a recycled row returns its
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_view_item_settings, parent, false);
            holder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.list_view_item_settings_arrow_icon);
            holder.itemTitle = (TextView) convertView
                    .findViewById(R.id.list_view_item_settings_title);
            holder.itemAdditionalInfo = (TextView) convertView
                    .findViewById(R.id.list_view_item_settings_additional_info);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // getItem returns Object, so the cast is needed; it holds because the list only contains
        // SettingsListViewItem.
        SettingsListViewItem row_pos = (SettingsListViewItem) getItem(position);
        // Every bind sets all three views, because a recycled row still shows the values of the
        // item it held before.
        holder.arrowIcon.setImageDrawable(row_pos.getArrowIcon());
        holder.itemTitle.setText(row_pos.getItemTitle());
        holder.itemAdditionalInfo.setText(row_pos.getItemAdditionalInfo());

        return convertView;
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
        // Yields the index of the first element equal to this item, which is the position unless
        // an equal item appears earlier in the list.
        return rowItem.indexOf(getItem(position));
    }

    private static class ViewHolder {
        ImageView arrowIcon;
        TextView itemTitle;
        TextView itemAdditionalInfo;
    }
}
