/*
 * Backs the menu GridView with tiles held in a LinkedHashMap keyed by tag, so grid order is
 * insertion order and each tag appears once. The adapter keeps one selected tile and colors
 * backgrounds in getView. Blank tiles are disabled and ignored by selection, removal and badge
 * updates. Each change calls notifyDataSetChanged so the grid redraws.
 */
package com.briratro.reveal.driver.ui.nav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MenuItemAdapter extends BaseAdapter {
    /**
     * Putting a tag that is already present replaces its tile but keeps the tag's original
     * position.
     */
    private final Map<String, MenuTile> menuItems;
    private MenuTile selected;

    public MenuItemAdapter() {
        menuItems = new LinkedHashMap<>();
    }

    public void add(MenuTile menuTile) {
        menuItems.put(menuTile.getTag(), menuTile);
        notifyDataSetChanged();
    }

    /**
     * Clears the map first. If the list repeats a tag, the later tile wins and sits at the
     * position where that tag first appeared.
     */
    public void add(List<MenuTile> menuTile) {
        menuItems.clear();

        for (MenuTile menuTile1 : menuTile) {
            menuItems.put(menuTile1.getTag(), menuTile1);
        }
        notifyDataSetChanged();
    }

    /**
     * Logs an error and changes nothing when the tag is missing or belongs to a blank tile.
     */
    public void updateBadgeText(String tag, String badgeTxt) {
        final MenuTile menuTile = menuItems.get(tag);
        if (menuTile == null || menuTile.isBlank()) {
            Logger.e("MenuItemAdapter.updateBadgeText(): Menu item with tag: %s not found", tag);

        } else {
            menuTile.setBadgeTxt(badgeTxt);
            notifyDataSetChanged();
        }
    }

    public void remove(MenuTile menuTile) {
        if (menuTile.isBlank()) {
            return;
        }

        menuItems.remove(menuTile.getTag());
        notifyDataSetChanged();
    }

    /**
     * Blank tiles are ignored. A non-selectable tile is still stored, but getView then leaves
     * every background untouched.
     */
    public void setSelected(MenuTile selected) {
        if (selected.isBlank()) {
            return;
        }

        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Blank tiles report as disabled, so the grid does not treat them as clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        final MenuTile itemAt = getItemAt(position);
        return !itemAt.isBlank();
    }

    public MenuTile getItem(String tag) {
        return menuItems.get(tag);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final MenuTile item = getItemAt(position);
        final View view = item.getView(convertView);
        final Context context = parent.getContext();

        // On ACTION_DOWN, a tile that remains selected first paints every visible child with the
        // unselected color, then the touched view gets the selector drawable. Returning false lets
        // the grid still deliver the item click.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final MenuTile.ViewHolder viewHolder = (MenuTile.ViewHolder) v.getTag();

                    if (viewHolder.isRemainSelected()) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            parent.getChildAt(i).setBackgroundColor(context.getResources().getColor(R.color.nav_menu_item_unselected));
                        }
                    }
                    Drawable myDrawable = context.getResources().getDrawable(R.drawable.nav_menu_item_selector);
                    v.setBackgroundDrawable(myDrawable);
                }
                return false;
            }
        });


        // Backgrounds are set only while a selectable tile is selected, by comparing tags through
        // equals; otherwise a recycled view keeps whatever background it had before.
        if (selected != null && selected.isSelectable()) {
            if (item.equals(selected)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.nav_menu_item_selected));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.nav_menu_item_unselected));
            }
        }

        return view;
    }

    private MenuTile getItemAt(int position) {
        // Copies the map values into a new list on each call to index by position. For example,
        // with tiles A, B and C added in that order, position 1 gives B.
        return new ArrayList<>(menuItems.values()).get(position);
    }
}
