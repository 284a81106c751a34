/*
 * Custom view for one stops tab, built from a layout with a title, a selection indicator bar and a
 * stop count badge. Every constructor inflates that layout with the indicator and badge hidden.
 * setSelected switches the title colour and shows the indicator only for the selected tab.
 * setStopCount shows the badge for positive counts and hides it otherwise, placing it with a
 * negative right margin calculated from its measured width.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.util.AppUiUtils;

public class StopsTabItemView extends RelativeLayout {

    private TextView titleTextView;
    private View tabIndicatorView;
    private TextView countTextView;
    private int indicatorColor;
    private String title;

    /**
     * 0 means the badge offset has not been calculated yet. It is set once on first use and then
     * reused.
     */
    private int leftMargin = 0;

    public StopsTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public StopsTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate();
    }

    public StopsTabItemView(Context context,
                            String title) {
        super(context);
        // The title must be set before inflate, which copies it into the text view. The XML
        // constructors leave it null, so their title starts empty.
        this.title = title;
        this.indicatorColor = 0;
        inflate();
    }

    public StopsTabItemView(Context context,
                            String title,
                            int color) {
        super(context);
        this.title = title;
        // color is a resource id resolved to a colour value. Leaving it 0, as the two-argument
        // constructor does, keeps the layout's own indicator background.
        this.indicatorColor = getResources().getColor(color);
        inflate();
    }

    public void setTitleCaps(boolean caps) {
        if (null != titleTextView) {
            titleTextView.setAllCaps(caps);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }

    private void inflate() {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the lookups below search its children.
        View view = View.inflate(getContext(), R.layout.view_stops_tab_item, this);

        // Set the title text of our tab
        titleTextView = (TextView) view.findViewById(R.id.tab_item_title_text_view);
        titleTextView.setText(title);

        // Indicator is only shown while the tab is selected.
        tabIndicatorView = view.findViewById(R.id.tab_item_indicator);
        tabIndicatorView.setVisibility(View.GONE);

        if (indicatorColor != 0) {
            tabIndicatorView.setBackgroundColor(indicatorColor);
        }

        countTextView = (TextView) view.findViewById(R.id.tab_item_count_text_view);
        countTextView.setVisibility(View.GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            titleTextView.setTextColor(getResources().getColor(R.color.white));
            tabIndicatorView.setVisibility(View.VISIBLE);
        } else {
            // The text is at 60% opacity unless it is selected.
            titleTextView.setTextColor(getResources().getColor(R.color.white_opacity_60));
            tabIndicatorView.setVisibility(View.GONE);
        }
    }

    public void setStopCount(int stopCount) {
        // Zero or negative counts hide the badge instead of showing a number.
        if (stopCount > 0) {
            if (countTextView.getVisibility() != View.VISIBLE) {
                countTextView.setVisibility(View.VISIBLE);
            }
            updateCountTextView(String.valueOf(stopCount));
        } else {
            hideStopCount();
        }
    }

    public void hideStopCount() {
        countTextView.setVisibility(View.GONE);
    }

    private void updateCountTextView(String text) {
        // In portrait, the offset is half the width of a one-digit sample. In landscape it is a
        // fixed 7 dp. measure(0, 0) uses unspecified specs, so it gives the text's natural width.
        if (leftMargin == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                String singleDigit = "2";
                countTextView.setText(singleDigit);
                countTextView.measure(0, 0);
                leftMargin = countTextView.getMeasuredWidth() / 2;
            } else {
                leftMargin = AppUiUtils.dpToPx(getContext(), 7);
            }
        }

        countTextView.setText(text);
        countTextView.measure(0, 0);
        RelativeLayout.LayoutParams params = (LayoutParams) countTextView.getLayoutParams();
        // Only the part of the badge wider than leftMargin goes into the negative margin. For
        // example, a measured width of 30 px with leftMargin 10 gives a rightMargin of -20.
        params.rightMargin = -(countTextView.getMeasuredWidth() - leftMargin);
        countTextView.setLayoutParams(params);
    }

}
