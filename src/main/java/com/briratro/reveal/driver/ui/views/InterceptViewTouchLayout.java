/*
 * Reports which leaf view lies under each touch event that reaches onInterceptTouchEvent, without
 * taking the event from the children. onFinishInflate walks the inflated hierarchy once and
 * collects the leaves into a set. touchInEditText hit-tests that set in screen coordinates, and
 * the listener receives the leaf that matches, or this layout when none does.
 */
package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class InterceptViewTouchLayout extends FrameLayout {

    /**
     * Holds only the non-ViewGroup descendants present when inflation finished, so views added
     * later are never hit-tested.
     */
    private final Set<View> children = new HashSet<>();
    private final int[] coords = new int[2];
    private InterceptViewTouchListener interceptViewTouchListener;

    public InterceptViewTouchLayout(Context context) {
        this(context, null);
    }

    public InterceptViewTouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptViewTouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View v = touchInEditText(ev);
        if (v != null) {
            // touchInEditText never returns null, so the listener is called on every intercepted
            // event and must be set before touches arrive.
            interceptViewTouchListener.onInterceptViewTouch(v);
        }
        // Returning false lets every event continue to the children.
        return false;
    }

    // Returns the leaf child under the touch, or this layout when the touch hits none of them.
    private View touchInEditText(MotionEvent ev) {
        if (!children.isEmpty()) {

            // HashSet order is unspecified, so where leaves overlap, which one is returned is not
            // fixed. Raw event coordinates and getLocationOnScreen are both screen-based, so the
            // rectangles compare directly.
            for (View child : children) {
                child.getLocationOnScreen(coords);
                final RectF rectF = new RectF(coords[0], coords[1], coords[0] + child.getWidth(), coords[1] + child.getHeight());

                if (rectF.contains(ev.getRawX(), ev.getRawY())) {
                    return child;
                }
            }
        }
        return this;
    }

    public void setTouchOutsideViewListener(InterceptViewTouchListener touchOutsideViewListener) {
        this.interceptViewTouchListener = touchOutsideViewListener;
    }

    @Override
    protected void onFinishInflate() {
        getViews(this);
    }

    private void getViews(ViewGroup viewGroup) {
        final int numChildren = viewGroup.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                getViews((ViewGroup) child);
            } else if (child != null) {
                children.add(child);
            }
        }
    }

    public interface InterceptViewTouchListener {
        public void onInterceptViewTouch(View view);
    }
}
