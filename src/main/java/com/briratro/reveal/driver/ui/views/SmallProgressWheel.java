/*
 * A square FrameLayout that shows a spinning progress indicator: a ring of outer circles around a
 * single inner circle, with sizes, colours and circle count read from XML attributes or dp
 * defaults. startProgress scales and fades the whole view in, and when that AnimatorSet ends the
 * ring starts its rotation animation. stopProgress cancels the in-animation and runs the
 * out-animation, which stops the rotation, hides the circles and passes the stored `what` string
 * to the listener. The `running` flag ties the two paths together: any in-animation sets it as it
 * starts, and only the end of the out-animation clears it. Both start and stop do nothing unless
 * the view itself is VISIBLE.
 */
package com.briratro.reveal.driver.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.briratro.reveal.driver.R;

/**
 * "Spinning" progress wheel
 */
public class SmallProgressWheel extends FrameLayout {

    /**
     * Called when the scale-out finishes, with the string most recently passed to stopProgress.
     */
    public interface ProgressAnimationFinishedListener {
        void onProgressAnimationFinished(String what);
    }

    public static final String NO_CALLBACK = "NO_PROGRESS_CALLBACK";

    private static final int DEFAULT_OUTER_CIRCLE_COLOR = Color.WHITE;
    /**
     * Sizes in dp, converted to pixels in the constructor only when XML supplies no size.
     */
    private static final int DEFAULT_OUTER_CIRCLE_SIZE = 14; // dp
    private static final int DEFAULT_INNER_CIRCLE_SIZE = 16; // dp
    private static final int DEFAULT_NUM_CIRCLES = 10;

    private final CircleViewGroup circleViewGroup;
    private final CircleView innerCircle;

    /**
     * True from the start of any in-animation until the out-animation ends, so it stays true
     * during the fade-out.
     */
    private volatile boolean running;

    private Animation rotateAnimation;
    private AnimatorSet inAnimation;
    private AnimatorSet outAnimation;
    private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2.5f);
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.5f);

    /**
     * Platform short animation duration, shared by the in-animation and the out-animation.
     */
    private final int animTime;

    // Params from XML
    private int numCircles               = DEFAULT_NUM_CIRCLES;
    private int innerCircleColor;
    private int outerCircleColor         = DEFAULT_OUTER_CIRCLE_COLOR;
    /**
     * -1 is the "not set" marker that the constructor replaces with the dp default.
     */
    private int outerCircleSize          = -1;
    private int innerCircleSize          = -1;

    /**
     * Last value given to stopProgress; it is read only when the out-animation ends.
     */
    private String what;

    private ProgressAnimationFinishedListener progressAnimationFinishedListener;

    /**
     * Show the progress wheel at the center of the container
     */
    public SmallProgressWheel(Context context) {
        this(context, null);
    }

    /**
     * Show the progress wheel at the center of the container.
     */
    public SmallProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Draw the whole view in a hardware layer
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Attach the view
        inflate(context, R.layout.view_small_progress_wheel, this);

        // Get references to the various layouts
        circleViewGroup = (CircleViewGroup) findViewById(R.id.circle_view_group);
        // The casts require the inflated layout to contain these ids with exactly these view
        // types.
        innerCircle = (CircleView) findViewById(R.id.inner_circle);

        // Initially hidden
        circleViewGroup.setVisibility(View.INVISIBLE);
        innerCircle.setVisibility(View.INVISIBLE);
        // Zero scale and alpha keep the view invisible until an in-animation animates all three to
        // 1.
        setScaleX(0);
        setScaleY(0);
        setAlpha(0f);

        // The full length of the in/out animations
        animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Inner circle - color only
        innerCircleColor = getResources().getColor(R.color.primary_blue);

        // Read any attributes from xml - see attrs.xml
        if (attrs != null) {
            // The integer indexes below are positions in the R.styleable.SmallProgressWheel array,
            // so they must match that array's order.
            TypedArray layoutAttrs = context.obtainStyledAttributes(attrs, R.styleable.SmallProgressWheel);

            if (layoutAttrs != null) {
                numCircles = layoutAttrs.getInteger(2, numCircles);
                // Inner circle
                innerCircleColor = layoutAttrs.getColor(0, innerCircleColor);
                // Outer circles
                outerCircleColor = layoutAttrs.getColor(3, outerCircleColor);
                // Passing -1 as the default keeps the "not set" marker when the attribute is
                // missing.
                outerCircleSize = layoutAttrs.getDimensionPixelSize(4, -1);
                // Inner circle
                innerCircleSize = layoutAttrs.getDimensionPixelSize(1, -1);

                // The TypedArray is recycled only after every attribute has been read.
                layoutAttrs.recycle();
            }
        }

        // If any values are not set then we use defaults
        float density = context.getResources().getDisplayMetrics().density;
        if (outerCircleSize == -1) {
            // Rounds to the nearest pixel, e.g. density 2.0 gives 14 * 2 + 0.5 = 28.5, which
            // truncates to 28 px.
            outerCircleSize = (int) (DEFAULT_OUTER_CIRCLE_SIZE * density + 0.5f); // dp to px
        }

        if (innerCircleSize == -1) {
            innerCircleSize = (int) (DEFAULT_INNER_CIRCLE_SIZE * density + 0.5f); // dp to px
        }

        // The ring's children are created once, here, from numCircles and the outer colour and
        // size as they stand at construction.
        for (int i = 0; i < numCircles; ++i) {
            CircleView circleView = CircleView.create(getContext(), outerCircleColor, outerCircleSize);
            circleViewGroup.addView(circleView);
        }

        // Inner circle
        innerCircle.setColor(innerCircleColor);
        innerCircle.setDiameter(innerCircleSize);
        innerCircle.draw();

        // The animators are built last, after the circles exist and animTime is known.
        initAnimation();
    }

    /**
     * Show the progress wheel, if visible and not already running
     * @param animate true to animate appearance
     */
    public void startProgress(boolean animate) {
        // A hidden view is ignored, and so is a repeat call while an in-animation has started and
        // the out-animation has not yet ended.
        if (getVisibility() == View.VISIBLE && !running) {
            startProgressInternal(animate);
        }
    }

    public int getNumCircles() {
        return numCircles;
    }

    /**
     * Only stores the value; the circle views were already created in the constructor.
     */
    public void setNumCircles(int numCircles) {
        this.numCircles = numCircles;
    }

    public int getInnerCircleColor() {
        return innerCircleColor;
    }

    /**
     * Only stores the value; the inner circle's colour was applied in the constructor.
     */
    public void setInnerCircleColor(int innerCircleColor) {
        this.innerCircleColor = innerCircleColor;
    }

    public int getOuterCircleColor() {
        return outerCircleColor;
    }

    /**
     * Only stores the value; the existing outer circles keep the colour they were created with.
     */
    public void setOuterCircleColor(int outerCircleColor) {
        this.outerCircleColor = outerCircleColor;
    }

    public int getOuterCircleSize() {
        return outerCircleSize;
    }

    /**
     * Delegates to FrameLayout, so `running`, `what` and the animation state are not kept across a
     * save and restore.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    public void stopProgress(String what) {
        // `what` is recorded even when the call returns early, so a later out-animation reports
        // the latest value.
        this.what = what;
        if (getVisibility() != View.VISIBLE) {
            // Do nothing
            return;
        }
        // When not running, no animation runs and the listener is not called.
        if (running) {
            // Cancelling an AnimatorSet also fires its end callback, which starts the rotation;
            // the out-animation's start callback then stops it again, so this order leaves nothing
            // spinning.
            inAnimation.cancel();
            outAnimation.start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setProgressAnimationFinishedListener(ProgressAnimationFinishedListener progressAnimationFinishedListener) {
        this.progressAnimationFinishedListener = progressAnimationFinishedListener;
    }

    /**
     * Consume all touch events so they don't reach the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each set is cancelled before its listeners are removed, so a running out-animation still
        // performs its end callback and notifies the listener.
        inAnimation.cancel();
        inAnimation.removeAllListeners();
        outAnimation.cancel();
        outAnimation.removeAllListeners();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // super.onMeasure must run first so the children get measured from the parent's original
        // specs.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        // Calling measure for children must happen before getMeasuredWidth
        // or getMeasuredHeight
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions take the smaller spec size, e.g. 300 by 200 is measured as 200 by 200.
        if (widthSize > heightSize) {
            height = heightSize;
        } else {
            height = widthSize;
        }

        setMeasuredDimension(height, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Half the space left after padding and one outer circle diameter, so the circles stay
        // inside the view, e.g. (200 - 10 - 10 - 28) / 2 = 76 px; it is set before super.onLayout
        // places the children.
        final int radius = (getWidth() - getPaddingLeft() - getPaddingRight() - outerCircleSize) / 2;
        circleViewGroup.setRadius(radius);

        super.onLayout(changed, left, top, right, bottom);
    }

    private void startProgressInternal(boolean animate) {
        if (animate) {
            // The shared inAnimation keeps its animTime duration. The immediate path builds a new
            // zero-length set, whose start and end callbacks still set `running`, show the circles
            // and start the rotation.
            inAnimation.start();
        } else {
            // Show immediately
            AnimatorSet inImmediateAnim = createInAnim(0);
            inImmediateAnim.start();
        }
    }

    private Animator createAnimator(float toValue, Property<View, Float> property) {
        // Animates this whole view, not the individual circles.
        return ObjectAnimator.ofFloat(this, property, toValue);
    }

    /**
     * Scale and fade in/out the loading view
     */
    private void initAnimation() {
        // One rotation instance is loaded here and restarted on the ring at the end of every
        // in-animation.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.circle_view_group_rotate_animation);

        inAnimation = createInAnim(animTime);

        outAnimation = new AnimatorSet();
        Animator scaleXOut = createAnimator(0f, SCALE_X);
        Animator scaleYOut = createAnimator(0f, SCALE_Y);
        Animator alphaOut = createAnimator(0f, ALPHA);
        outAnimation
            .play(scaleXOut)
                .with(scaleYOut)
                .with(alphaOut);
        outAnimation.setDuration(animTime);
        outAnimation.setInterpolator(accelerateInterpolator);
        // Hides the circles and clears `running` only at the end, so startProgress keeps refusing
        // until the fade-out has completed.
        outAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                circleViewGroup.setVisibility(View.INVISIBLE);
                innerCircle.setVisibility(View.INVISIBLE);
                if (progressAnimationFinishedListener != null) {
                    progressAnimationFinishedListener.onProgressAnimationFinished(what);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Stopping the rotation as soon as the scale-out begins means the ring shrinks
                // without spinning.
                rotateAnimation.cancel();
                circleViewGroup.clearAnimation();
            }
        });
    }

    /**
     * Shared by the animated and the immediate path; every set it builds carries its own listener.
     */
    private AnimatorSet createInAnim(long duration) {
        AnimatorSet inAnim = new AnimatorSet();
        Animator scaleXAnim = createAnimator(1f, SCALE_X);
        Animator scaleYAnim = createAnimator(1f, SCALE_Y);
        Animator alphaAnim = createAnimator(1f, ALPHA);
        inAnim
                .play(scaleXAnim)
                .with(scaleYAnim)
                .with(alphaAnim);
        inAnim.setDuration(duration);
        inAnim.setInterpolator(decelerateInterpolator);
        inAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
                circleViewGroup.setVisibility(View.VISIBLE);
                innerCircle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The rotation starts only after the scale-in ends, including when the set is
                // cancelled, because cancel also fires this callback.
                circleViewGroup.startAnimation(rotateAnimation);
            }
        });
        return inAnim;
    }
}
