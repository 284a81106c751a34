/*
 * One tab of the stop-details bar: an image button plus an indicator view that is shown only while
 * the tab is selected.
 */
package com.briratro.reveal.driver.ui.stops.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.briratro.reveal.driver.R;

public class StopDetailsTabItemView extends RelativeLayout {

	private ImageButton tabImageButton;
	private View tabIndicatorView;

	public StopDetailsTabItemView(Context context) {
		super(context);
		inflate();
	}

	public StopDetailsTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}

	public StopDetailsTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate();
	}

	private void inflate() {
		View inflatedView = inflate(getContext(), R.layout.view_stop_details_tab_item, this);
		tabIndicatorView = inflatedView.findViewById(R.id.tab_item_indicator);
		// The indicator starts hidden, so a new tab looks unselected until setSelected(true) is
		// called.
		tabIndicatorView.setVisibility(View.GONE);
		tabImageButton = (ImageButton) inflatedView.findViewById(R.id.tab_item_image_button);
	}
	
	public void setImageButtonEnabled(boolean enabled) {
		tabImageButton.setEnabled(enabled);
	}

	public void setImageButtonResource(@DrawableRes int resId) {
		tabImageButton.setImageResource(resId);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks are routed to the inner image button, so a listener fires only on the button and
		// depends on setImageButtonEnabled.
		tabImageButton.setOnClickListener(l);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Mirrors the state onto the image button so its selector drawable shows the selected
		// state.
		tabImageButton.setSelected(isSelected());
		if (selected) {
			tabIndicatorView.setVisibility(View.VISIBLE);
		} else {
			tabIndicatorView.setVisibility(View.GONE);
		}
	}

}
