package com.briratro.reveal.driver.ui.nav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briratro.reveal.driver.R;

/**
 * Simple data holder class representing a pair of label and icon.
 * It contains logic for capabilities of rendering/inflating the reference layout.
 * <p/>
 * Instances should be created  by calling {@link #create(Context, String, Drawable, String, String, boolean)}
 */
public class MenuTile {

    /**
     * Shared by all contexts and never reset, so blank tags keep increasing for the process
     * lifetime.
     */
    private static int blankIndex;
    private String tag;
    private boolean selectable;
    private Drawable icon;
    private String label;
    private LayoutInflater layoutInflater;
    private boolean blank;
    private String badgeTxt;

    private MenuTile() {
        //instances are created through the factory methods
    }

    void setBadgeTxt(String badgeTxt) {
        this.badgeTxt = badgeTxt;
    }

    /**
     * @param context      the current context
     * @param tag          the tag used as unique identifier for this icon-label pair
     * @param icon         the icon
     * @param label        the label
     * @param selectable   be {@code true} if the view should remain selected when the color of
     *                     the foreground changes on events
     * @param menuTxtBadge the badge text, or empty for no badge
     * @return a new instance of {@code MenuTile}
     */
    public static MenuTile create(Context context, String tag, Drawable icon, String label, String menuTxtBadge, boolean selectable) {
        // The inflater is bound to this context, and later getView calls inflate with it.
        MenuTile item = new MenuTile();
        item.tag = tag;
        item.icon = icon;
        item.label = label;
        item.badgeTxt = menuTxtBadge;
        item.selectable = selectable;
        item.layoutInflater = LayoutInflater.from(context);

        return item;
    }

    /**
     * @param context      the current context
     * @param tag          the tag used as unique identifier for this icon-label pair
     * @param icon         the drawable resource id of the icon
     * @param label        the string resource id of the label
     * @param selectable   be {@code true} if the view should remain selected when the color of
     *                     the foreground changes on events
     * @param menuTxtBadge the badge text, or empty for no badge
     * @return a new instance of {@code MenuTile}
     */
    public static MenuTile create(Context context, String tag, int icon, int label, String menuTxtBadge, boolean selectable) {
        MenuTile item = new MenuTile();
        item.tag = tag;
        // Resources are resolved once, at creation; later configuration changes do not update this
        // tile.
        item.icon = context.getResources().getDrawable(icon);
        item.label =  context.getString(label);
        item.badgeTxt = menuTxtBadge;
        item.selectable = selectable;
        item.layoutInflater = LayoutInflater.from(context);

        return item;
    }

    /**
     * Filler tile with no label or icon. It is disabled in the grid and cannot be selected.
     */
    public static MenuTile blank(Context context) {
        MenuTile item = new MenuTile();
        item.blank = true;
        item.selectable = false;
        item.label = null;
        item.icon = null;
        item.layoutInflater = LayoutInflater.from(context);
        // A unique tag keeps several blanks from overwriting each other in the adapter map, e.g.
        // "BLANK0", "BLANK1".
        item.tag = "BLANK" + blankIndex++;

        return item;
    }

    /**
     * Inflates the underlying layout and sets the state of the new view.
     *
     * @param convertView a recycled view to reuse, or {@code null}.
     * @return a reference to the layout or to a cached one if an unused convertView is passed in, and
     * with the current state set
     */
    public View getView(View convertView) {
        final View view = convertView;
        ViewHolder viewHolder = null;

        // Only a new view gets a holder. A recycled view must have been produced by this method so
        // its tag holds a ViewHolder.
        if (view == null) {
            convertView = layoutInflater.inflate(R.layout.layout_nav_menu_tile, null);
            viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.nav_menu_icon),
                    convertView.findViewById(R.id.nav_menu_badge),
                    (TextView) convertView.findViewById(R.id.nav_menu_badge_txt)
            );
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call, because a recycled view may still show another
        // tile's state.
        convertView.setEnabled(!blank);
        // The adapter's touch listener reads this flag.
        viewHolder.remainSelected = selectable;
        viewHolder.icon.setText(label);
        viewHolder.icon.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        // A null or empty badge text hides the badge.
        if (!TextUtils.isEmpty(badgeTxt)) {
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badgeTxt.setText(badgeTxt);

        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }
        return convertView;

    }

    public String getTag() {
        return tag;
    }

    boolean isSelectable() {
        return selectable;
    }

    boolean isBlank() {
        return blank;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Equality and hash use only the tag, so two tiles with the same tag are interchangeable for
     * selection and map lookups.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuTile menuTile = (MenuTile) o;

        return tag != null ? tag.equals(menuTile.tag) : menuTile.tag == null;

    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }

    /**
     * Internal holder class for the components of the layout
     */
    public static final class ViewHolder {
        private final TextView icon;
        private final View badge;
        private final TextView badgeTxt;
        private boolean remainSelected;

        private ViewHolder(TextView icon, View badge, TextView badgeTxt) {
            this.icon = icon;
            this.badge = badge;
            this.badgeTxt = badgeTxt;
        }

        boolean isRemainSelected() {
            return remainSelected;
        }
    }
}
