/*
 * A tab item view that stacks an inactive icon, an active icon and an indicator, and shows one
 * icon state at a time. inflate loads the layout into this view and leaves it in the unselected
 * look. setSelected then swaps which icon is visible and toggles the indicator, alongside the
 * view's own selected state.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briratro.reveal.driver.R;

public class IconTabItemView extends RelativeLayout {

	private ImageView inactiveIcon, activeIcon;
	private Drawable activeDrawable, inactiveDrawable;

	private View tabIndicatorView;

	public IconTabItemView(Context context, Drawable activeDrawable,
			Drawable inactiveDrawable) {
		super(context);
		// Both drawables must be stored before inflate runs, because inflate applies them as icon
		// backgrounds; reversing the order would give both icons null backgrounds.
		this.activeDrawable = activeDrawable;
		this.inactiveDrawable = inactiveDrawable;
		inflate();
	}

	public IconTabItemView(Context context, AttributeSet attrs) {
		// No drawables are passed here, so both fields stay null and inflate sets null backgrounds
		// on both icons.
		super(context, attrs);
		inflate();
	}

	public IconTabItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate();
	}

	private void inflate() {
		View rootView = View.inflate(getContext(),
				R.layout.view_icon_tab_item, this);

		inactiveIcon = (ImageView) rootView
				.findViewById(R.id.tab_item_icon_view_inactive);
		inactiveIcon.setBackground(inactiveDrawable);
		activeIcon = (ImageView) rootView
				.findViewById(R.id.tab_item_icon_view_active);
		activeIcon.setBackground(activeDrawable);
		// Starts unselected: only the inactive icon shows, with no indicator, until
		// setSelected(true) is called.
		activeIcon.setVisibility(View.GONE);

		tabIndicatorView = rootView
				.findViewById(R.id.tab_item_indicator);
		tabIndicatorView.setVisibility(View.GONE);
	}

	/**
	 * Calls the base class first so the view's selected state matches. Exactly one icon is then
	 * visible, and the indicator follows the active icon.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			activeIcon.setVisibility(View.VISIBLE);
			inactiveIcon.setVisibility(View.GONE);
			tabIndicatorView.setVisibility(View.VISIBLE);
		} else {
			activeIcon.setVisibility(View.GONE);
			inactiveIcon.setVisibility(View.VISIBLE);
			tabIndicatorView.setVisibility(View.GONE);
		}
	}

}
