/*
 * Arranges its children at equal angles around a circle of settable radius, centred in the padded
 * area, with the first child at the top and the rest following clockwise. onMeasure measures the
 * children. onLayout turns each child's measured width into a square placed by calcChildPos and
 * stores the centre it used. The radius animator reuses that stored centre to move children on
 * every frame without a layout pass. The child size animator changes each CircleView's diameter
 * and requests layout, so onLayout places them again.
 */
package com.briratro.reveal.driver.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class CircleViewGroup extends ViewGroup {

    /**
     * Screen y grows downward, so 270 degrees puts the first child straight above the centre.
     */
    private static final float START_ANGLE = 270f;
    private static final float CIRCLE_DEGREES = 360f;

    private final Rect tempRect = new Rect();
    private int centreX;
    private int centreY;
    private int radius;

    public CircleViewGroup(Context context) {
        this(context, null);
    }

    public CircleViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The group is rendered through a hardware layer. setWillNotDraw(true) marks that the
        // group draws nothing of its own, only its children.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setWillNotDraw(true);
    }

    // Places a square of the given diameter centred on the point at the given angle of the circle.
    private static void calcChildPos(Rect rect, int centreX, int centreY, int radius, float angle, int diameter) {
        // Example: centre (100, 100), radius 50, angle 0 and diameter 24 give the point (150, 100)
        // and a square from (138, 88) to (162, 112). diameter / 2 is integer division and the
        // casts truncate toward zero.
        double x = centreX + radius * Math.cos(Math.toRadians(angle));
        double y = centreY + radius * Math.sin(Math.toRadians(angle));
        rect.left = (int) (x - diameter / 2);
        rect.top = (int) (y - diameter / 2);
        rect.right = (int) (x + diameter / 2);
        rect.bottom = (int) (y + diameter / 2);
    }

    public Animator getScaleXAnimator(float to, long duration, Interpolator interpolator) {
        return createAnimator(to, SCALE_X, duration, interpolator);
    }

    public Animator getScaleYAnimator(float to, long duration, Interpolator interpolator) {
        return createAnimator(to, SCALE_Y, duration, interpolator);
    }

    public Animator getChildSizeAnimator(final int from, final int to, long duration) {
        // Every child is cast to CircleView, so all children must be CircleViews. Each frame gives
        // them one shared diameter and requests layout, so they are re-measured and placed around
        // the circle again.
        ValueAnimator sizeAnimator = ObjectAnimator.ofInt(from, to);
        sizeAnimator.setDuration(duration);

        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int diameter = (Integer) animation.getAnimatedValue();

                for (int j = 0; j < getChildCount(); j++) {
                    CircleView child = (CircleView) getChildAt(j);
                    child.setDiameter(diameter);
                    child.requestLayout();
                }
            }
        });
        return sizeAnimator;
    }

    public ValueAnimator getSizeAnimator(int from, int to, int startDelay, long duration) {
        final ValueAnimator sizeAnimator = ValueAnimator.ofInt(from, to);
        sizeAnimator.setStartDelay(startDelay);
        sizeAnimator.setDuration(duration);

        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Captured when getSizeAnimator is called, so children added later are neither counted
            // nor moved by this animator.
            final int numChildren = getChildCount();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing the field keeps the animated radius for later onLayout passes. Children
                // are placed around the centre stored by the last onLayout, so the group should be
                // laid out before this runs.
                radius = (Integer) animation.getAnimatedValue();

                // Four children give a step of 90 degrees: angles 270, 360, 450 and 540 put them
                // top, right, bottom and left.
                final float step = CIRCLE_DEGREES / numChildren;
                float angle = START_ANGLE;

                for (int i = 0; i < numChildren; i++) {
                    View child = getChildAt(i);
                    calcChildPos(tempRect, centreX, centreY, radius, angle, child.getMeasuredWidth());
                    child.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                    angle += step;
                }
            }
        });
        return sizeAnimator;
    }

    public int getCentreX() {
        return centreX;
    }

    public int getCentreY() {
        return centreY;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getChildDiameter() {
        // Returns -1 when there is no first child or it is not a CircleView. Only the first child
        // is checked.
        View child = getChildAt(0);
        if (child != null && child instanceof CircleView) {
            return ((CircleView) child).getDiameter();
        }
        return -1;
    }

    public int getNumCircles() {
        return getChildCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // measureChildren gives each child the measured width that onLayout uses. A CircleView
        // measures to its diameter whatever spec it gets.
        super.onMeasure(widthSpec, heightSpec);
        measureChildren(widthSpec, heightSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The centre is the left or top padding plus half the padded size. Width 200 with 20
        // padding on each side gives centreX 100.
        final int centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        final int centreY = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2;

        final int childCount = getChildCount();
        // With no children the float division gives infinity, but the loop never runs, so only the
        // centre is stored.
        final float step = CIRCLE_DEGREES / childCount;
        float angle = START_ANGLE;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            calcChildPos(tempRect, centreX, centreY, radius, angle, child.getMeasuredWidth());
            child.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
            angle += step;
        }
        // Stored for getSizeAnimator and the centre getters.
        this.centreX = centreX;
        this.centreY = centreY;
        invalidate();
    }

    /**
     * Animates from the group's current property value to the target. A null interpolator leaves
     * the default in place.
     */
    private Animator createAnimator(float to, Property<View, Float> property, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, property, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }
}
