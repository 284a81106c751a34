/*
 * ListView that draws its children in reverse index order, so where rows overlap, the first one
 * sits on top.
 */
package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InvertedZOrderListView extends ListView {

    public InvertedZOrderListView(Context context) {
        this(context, null);
    }

    public InvertedZOrderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InvertedZOrderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 3 children, drawing pass 0 draws child 2 and pass 2 draws child 0.
        return childCount - i - 1;
    }
}
