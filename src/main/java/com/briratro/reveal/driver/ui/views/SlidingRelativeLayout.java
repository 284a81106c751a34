/*
 * Moves the layout by a fraction of its own width or height, with setters that translate it.
 * Before the first layout its size is 0, so each setter defers the translation to a pre-draw
 * listener that removes itself after one run.
 */
package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {
    /**
     * Fractions of the layout's own size. 0 means no offset, and 1 shifts it by one full height or
     * width.
     */
    private float yFraction = 0;
    private float xFraction = 0;
    /**
     * Shared by both setters. A listener is only registered while this field is null.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getYFraction() {
        return yFraction;
    }

    public void setYFraction(float fraction) {
        yFraction = fraction;
        // Not laid out yet: apply the translation once the size is known.
        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        // Re-reads the field, so the last yFraction set before the draw is the one
                        // applied.
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }
        // Example: height 800 and fraction -0.25 translate the layout up by 200 pixels.
        setTranslationY(getHeight() * fraction);
    }

    public float getXFraction() {
        return xFraction;
    }

    public void setXFraction(float fraction) {
        xFraction = fraction;
        // Not laid out yet: apply the translation once the size is known.
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        // Re-applies the fraction captured from the call that registered this
                        // listener.
                        setXFraction(fraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }
        setTranslationX(getWidth() * fraction);
    }

}
