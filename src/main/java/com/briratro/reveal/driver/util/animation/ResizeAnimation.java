/*
 * Animates a view's height by writing an interpolated value into its layout params on each frame
 * and requesting layout; the start height is fixed when the animation is constructed.
 */
package com.briratro.reveal.driver.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's layout height from its current height to the target height.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int targetHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // Negative heights such as MATCH_PARENT or WRAP_CONTENT are not sizes, so the measured
        // height is used instead.
        this.startHeight = view.getLayoutParams() != null && view.getLayoutParams().height >= 0
                ? view.getLayoutParams().height : view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 at time 0.5 this sets 200.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
