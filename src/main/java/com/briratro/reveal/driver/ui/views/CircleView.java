/*
 * Draws a view whose background is a copy of the view_circle drawable tinted with a stored colour,
 * and whose size is always diameter by diameter pixels. create sets up one in a single call.
 * setColor only stores the colour, so draw must run afterwards to apply it. Diameter changes
 * likewise need a layout pass, which getSizeAnimator requests on every frame. The scale and alpha
 * animators change view properties without any relayout.
 */
package com.briratro.reveal.driver.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import com.briratro.reveal.driver.R;

public class CircleView extends View {

    private int diameter;
    private int color;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Diameter and colour are set before draw so the background gets the given colour, and the
     * next measure pass uses the diameter.
     */
    public static CircleView create(Context context, int color, int initialDiameter) {
        CircleView child = new CircleView(context);
        child.setDiameter(initialDiameter);
        child.setColor(color);
        child.draw();
        return child;
    }

    public ValueAnimator getSizeAnimator(int from, int to, int startDelay, long duration) {
        final ValueAnimator sizeAnimator = ValueAnimator.ofInt(from, to);
        sizeAnimator.setStartDelay(startDelay);
        sizeAnimator.setDuration(duration);

        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame's value is used as a diameter. requestLayout is needed because
                // onMeasure reads the diameter field; without it the view keeps its old size.
                int radius = (Integer) animation.getAnimatedValue();
                setDiameter(radius);
                requestLayout();
            }
        });
        return sizeAnimator;
    }

    public Animator getScaleXAnimator(float to, long duration, Interpolator interpolator) {
        return createAnimator(to, SCALE_X, duration, interpolator);
    }

    public Animator getScaleYAnimator(float to, long duration, Interpolator interpolator) {
        return createAnimator(to, SCALE_Y, duration, interpolator);
    }

    public Animator getAlphaAnimator(float to, long duration, Interpolator interpolator) {
        return createAnimator(to, ALPHA, duration, interpolator);
    }

    /**
     * With a single target value the animator starts from the property's current value. A null
     * interpolator keeps the animator's default.
     */
    private Animator createAnimator(float to, Property<View, Float> property, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, property, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void draw() {
        // mutate gives this view its own drawable state, so setting the colour does not change
        // other users of the same resource.
        final GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.view_circle).mutate();
        background.setColor(color);
        setBackgroundDrawable(background);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public int getRadius() {
        // Integer division: a diameter of 25 gives 12.
        return diameter / 2;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Ignores both measure specs, so the measured size is always the square of the stored
        // diameter.
        setMeasuredDimension(diameter, diameter);
    }
}
