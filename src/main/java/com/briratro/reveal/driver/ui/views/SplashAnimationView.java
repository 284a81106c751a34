/*
 * A splash-screen view: after a short delay it shows a ring of white circles spinning around a
 * blue inner circle, and animates the ring's radius outwards. endAnimation only raises a flag,
 * which is checked once when the delayed start runs and again on each repeat of the rotation. Once
 * the flag is seen, doRevealAnimation plays a chained AnimatorSet: the ring expands while its
 * circles grow, then it contracts and scales to zero, then the inner circle grows and shrinks.
 * Last of all, dispatchDraw stops drawing the children and instead paints the view blue, with a
 * cleared circle whose radius grows until it uncovers whatever lies beneath. When that set ends or
 * is cancelled, the listener is told and the reveal paints are dropped.
 */
package com.briratro.reveal.driver.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.briratro.reveal.driver.R;

public class SplashAnimationView extends FrameLayout {

    public interface ContentRevealedListener {
        void onContentRevealed();
    }

    private static final int DEFAULT_NUM_OUTER_CIRCLES = 10;

    // Circles start here
    private static final int INNER_CIRCLE_DIAMETER_DP = 16;
    private static final int OUTER_CIRCLES_DIAMETER_DP = 14;

    private static final int SPINNING_CIRCLE_RADIUS_DP = 50;
    /**
     * During the reveal this amount is added on top of the spinning radius: 50 + 50 dp, or 200 px
     * at density 2.
     */
    private static final int SPINNING_CIRCLE_EXPAND_BY_RADIUS_DP = 50;

    // Reveal anim
    private static final int INNER_CIRCLE_REVEAL_EXPAND_BY_DP = 18;
    /**
     * The inner circle grows by 18 dp and each outer circle by 6 dp during the reveal.
     */
    private static final int OUTER_CIRCLES_REVEAL_EXPAND_BY_DP = 6;

    /**
     * Durations in milliseconds for each stage of the start and reveal sequences.
     */
    private static final long INNER_CIRCLE_REVEAL_SIZE_ANIM_TIME = 100L;
    private static final long OUTER_CIRCLES_REVEAL_SIZE_ANIM_TIME = 300L;
    private static final long SPINNING_CIRCLE_REVEAL_EXPAND_TIME = 300L;
    private static final long SPINNING_CIRCLE_REVEAL_CONTRACT_TIME = 200L;
    private static final long REVEAL_ANIM_TIME = 250L;
    private static final long START_PROGRESS_ANIM_TIME = 600L;
    private static final long SPINNING_CIRCLE_SCALE_ANIM_TIME = 200L;

    private int spinningCircleRadius;
    /**
     * Holds the amount added to the radius, not the expanded radius itself.
     */
    private int spinningCircleExpandedRadius;
    private float density;
    private final int outerCirclesDiameter;

    private final CircleViewGroup circleViewGroup;
    private final CircleView innerCircle;

    private Animation rotateAnimation;

    /**
     * Set by endAnimation, read by the delayed start runnable and by the rotation's repeat
     * callback; the runnable resets it once it has acted on it.
     */
    private boolean endProgress;

    private ContentRevealedListener contentRevealedListener;

    /**
     * Drawing state for the reveal; drawReveal is true only while the reveal animator is running.
     */
    private Paint revealBackgroundPaint;
    private Paint revealCirclePaint;
    private float revealCentreX;
    private float revealCentreY;
    private float revealRadius;
    private boolean drawReveal;

    /**
     * A Handler created with no arguments posts to the Looper of the thread that constructs the
     * view.
     */
    private final Handler handler = new Handler();

    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.1f);
    private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2.5f);

    public SplashAnimationView(Context context) {
        this(context, null);
    }

    public SplashAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Draw the whole view in a hardware layer
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Add the progress wheel layout
        inflate(context, R.layout.view_splash_animation, this);

        circleViewGroup = (CircleViewGroup) findViewById(R.id.circle_view_group);
        innerCircle = (CircleView) findViewById(R.id.inner_circle);

        // density must be set before any dpToPx call below, because dpToPx reads it.
        density = context.getResources().getDisplayMetrics().density;

        outerCirclesDiameter = dpToPx(OUTER_CIRCLES_DIAMETER_DP);

        for (int i = 0; i < DEFAULT_NUM_OUTER_CIRCLES; i++) {
            CircleView circleView = CircleView.create(getContext(), Color.WHITE, outerCirclesDiameter);
            circleViewGroup.addView(circleView);
        }

        // Set some initial values for the circle radius etc
        spinningCircleRadius = dpToPx(SPINNING_CIRCLE_RADIUS_DP);
        // This stores only the expand-by amount; doRevealAnimation adds it to
        // spinningCircleRadius.
        spinningCircleExpandedRadius = dpToPx(SPINNING_CIRCLE_EXPAND_BY_RADIUS_DP);

        innerCircle.setColor(getResources().getColor(R.color.primary_blue));
        innerCircle.setDiameter(dpToPx(INNER_CIRCLE_DIAMETER_DP));
        innerCircle.draw();

        // Rotate animation - for the spinning
        initRotateAnimation();
    }

    public void setContentRevealedListener(ContentRevealedListener contentRevealedListener) {
        this.contentRevealedListener = contentRevealedListener;
    }

    /**
     * Start the animation e.g. spinning circles etc
     */
    public void startAnimation() {
        // Start the spinning circles, then expand their radius
        final Runnable showCircleViewGroup = new Runnable() {
            @Override
            public void run() {
                // If the animation was ended before it started, go straight to the reveal
                if (endProgress) {
                    // The flag is consumed, so the reveal runs straight away with no spinning
                    // phase.
                    endProgress = false;
                    doRevealAnimation();
                    return;
                }
                circleViewGroup.setVisibility(View.VISIBLE);
                innerCircle.setVisibility(View.VISIBLE);

                circleViewGroup.startAnimation(rotateAnimation);

                // The ring starts just outside the inner circle, at the inner diameter plus half
                // an outer diameter, e.g. 32 + 28 / 2 = 46 px at density 2, and eases out to the
                // 100 px spinning radius over 600 ms.
                Animator expandActionViewAnim = circleViewGroupExpandAnimation(
                    innerCircle.getDiameter() + outerCirclesDiameter / 2,
                    spinningCircleRadius,
                    START_PROGRESS_ANIM_TIME
                );

                expandActionViewAnim.start();
            }
        };

        // The 100 ms delay is removed again by destroy when the view detaches before it runs.
        handler.postDelayed(showCircleViewGroup, 100L);
    }

    public void endAnimation() {
        // Only sets a flag; the reveal begins at the next rotation repeat or, if spinning has not
        // yet begun, when the delayed start runs.
        endProgress = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While revealing, the children are not drawn. A blue fill is painted and then a
        // CLEAR-mode circle is cut out of the view's hardware layer, so the hole shows what is
        // behind this view.
        if (drawReveal) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), revealBackgroundPaint);
            canvas.drawCircle(revealCentreX, revealCentreY, revealRadius, revealCirclePaint);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        destroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The reveal centre and fresh paints are recomputed on every layout, after the ring has a
        // position and a measured size.
        initRevealDrawing();
        super.onLayout(changed, left, top, right, bottom);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 14 dp at density 1.5 gives 21.5, which truncates to
        // 21.
        return (int) (dp * density + 0.5f);
    }

    private void destroy() {
        // Stops the view's own animation, drops the listener, detaches the rotation listener and
        // removes the pending delayed start, so nothing fires after detach.
        clearAnimation();
        contentRevealedListener = null;
        cleanUp();
        handler.removeCallbacksAndMessages(null);
    }

    private void initRevealDrawing() {
        // Calculate the center of the reveal
        revealCentreX = circleViewGroup.getX() + (circleViewGroup.getMeasuredWidth() / 2);
        revealCentreY = circleViewGroup.getY() + (circleViewGroup.getMeasuredHeight() / 2);

        revealCirclePaint = null;
        revealCirclePaint = new Paint();
        revealCirclePaint.setAntiAlias(true);
        revealCirclePaint.setColor(Color.TRANSPARENT);
        revealCirclePaint.setAlpha(0);
        // With CLEAR mode the colour and alpha have no effect; the circle erases the pixels it
        // covers.
        revealCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        revealBackgroundPaint = null;
        revealBackgroundPaint = new Paint();
        revealBackgroundPaint.setColor(getResources().getColor(R.color.primary_blue));
    }

    /**
     * Each frame stores the animated radius and invalidates the view so dispatchDraw repaints it.
     * The listener switches drawReveal on at the start and off at the end or on cancel, which
     * brings back normal child drawing.
     */
    private Animator revealAnimation(float startRadius, float endRadius) {
        ValueAnimator revealAnim = ValueAnimator.ofFloat(startRadius, endRadius);
        revealAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        revealAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                drawReveal = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                drawReveal = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                drawReveal = true;
            }
        });

        revealAnim.setDuration(REVEAL_ANIM_TIME);
        return revealAnim;
    }

    private void initRotateAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.circle_view_group_rotate_animation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Checking on repeat lets the current rotation cycle finish before the reveal
                // starts; cancelling first stops further repeats from starting it again.
                if (endProgress) {
                    rotateAnimation.cancel();
                    doRevealAnimation();
                }
            }
        });
    }

    /**
     * Progress finished so start the reveal animation
     * - expand the spinning circles, then contract and scale them away
     * - grow, then shrink the inner circle
     * - reveal the underlying content
     */
    private void doRevealAnimation() {
        // getRadius is used as an offset that centres the inner circle on the ring's centre before
        // the ring starts moving.
        int innerCircleSize = innerCircle.getRadius();
        innerCircle.setX(circleViewGroup.getCentreX() - innerCircleSize);
        innerCircle.setY(circleViewGroup.getCentreY() - innerCircleSize);

        // Circles expand out
        int spinningCircleExpandFromRadius = spinningCircleRadius;
        // Expands from the spinning radius to spinning plus extra, e.g. 100 to 200 px at density
        // 2.
        int spinningCircleExpandToRadius = spinningCircleRadius + spinningCircleExpandedRadius;

        Animator circlesExpandAnim = circleViewGroupExpandAnimation(
            spinningCircleExpandFromRadius,
            spinningCircleExpandToRadius,
            SPINNING_CIRCLE_REVEAL_EXPAND_TIME
        );

        // The circles quickly contract at the centre
        Animator circlesContractAnim = circleViewGroupContractAnim(
            spinningCircleExpandToRadius, 0, SPINNING_CIRCLE_REVEAL_CONTRACT_TIME
        );
        circlesContractAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both circle views are hidden once the ring has fully contracted, before the
                // inner circle's own grow and shrink runs.
                circleViewGroup.setVisibility(View.INVISIBLE);
                innerCircle.setVisibility(View.INVISIBLE);
            }
        });


        // The circles get larger
        int expandedSize = circleViewGroup.getChildDiameter();
        int circleViewStartSize = expandedSize;
        int circleViewEndSize = expandedSize + dpToPx(OUTER_CIRCLES_REVEAL_EXPAND_BY_DP);
        Animator circleViewExpandAnim = circleViewGroup.getChildSizeAnimator(
            circleViewStartSize,
            circleViewEndSize,
            OUTER_CIRCLES_REVEAL_SIZE_ANIM_TIME
        );

        circleViewExpandAnim.setInterpolator(decelerateInterpolator);

        // The circles scale to 0 - we animate width and height, as overall centre point moves
        Animator circlesScaleXAnim = circleViewGroupScaleXAnimator();
        Animator circlesScaleYAnim = circleViewGroupScaleYAnimator();

        // Inner circle grows
        int origInnerCircleRadius = innerCircle.getDiameter();
        int innerCircleRevealRadius = origInnerCircleRadius + dpToPx(INNER_CIRCLE_REVEAL_EXPAND_BY_DP);
        ValueAnimator innerCircleAnim = innerCircle.getSizeAnimator(
            origInnerCircleRadius,
            innerCircleRevealRadius,
            0,
            INNER_CIRCLE_REVEAL_SIZE_ANIM_TIME
        );

        innerCircleAnim.setInterpolator(decelerateInterpolator);

        // Inner circle animates to 0
        ValueAnimator innerCircleFinalAnim = innerCircle.getSizeAnimator(innerCircleRevealRadius, 0, 0, 100L);
        innerCircleFinalAnim.setInterpolator(new AccelerateInterpolator(1.5f));

        // The reveal grows from the current revealRadius to half the view's diagonal.
        Animator backgroundRevealAnim = revealAnimation(revealRadius, calcClipRadius());

        // Bundle the lot together
        AnimatorSet animatorSet = new AnimatorSet();
        // A cancel is handled like an end, so the listener is notified and the reveal state is
        // cleared either way.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (contentRevealedListener != null) {
                    contentRevealedListener.onContentRevealed();
                }
                cleanUp();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        });

        // Timeline: the ring expansion and circle growth run together (300 ms); contraction and
        // scale-down follow (200 ms); then the inner circle grows (100 ms) and shrinks (100 ms);
        // the background reveal runs last (250 ms), about 950 ms in all.
        animatorSet
            .play(circlesExpandAnim)
                .with(circleViewExpandAnim);
        animatorSet
            .play(circlesContractAnim)
                .with(circlesScaleXAnim)
                .with(circlesScaleYAnim)
                .after(circleViewExpandAnim);
        animatorSet.play(innerCircleAnim).after(circlesScaleYAnim);
        animatorSet.play(innerCircleFinalAnim).after(innerCircleAnim);

        animatorSet.play(backgroundRevealAnim).after(innerCircleFinalAnim);

        animatorSet.start();
    }

    private Animator circleViewGroupScaleYAnimator() {
        // Scales the ring to zero over 200 ms with an accelerating curve.
        return circleViewGroup.getScaleYAnimator(0, SPINNING_CIRCLE_SCALE_ANIM_TIME, accelerateInterpolator);
    }

    private Animator circleViewGroupScaleXAnimator() {
        return circleViewGroup.getScaleXAnimator(0, SPINNING_CIRCLE_SCALE_ANIM_TIME, accelerateInterpolator);
    }

    /**
     * Squeeze the circles in
     */
    private ValueAnimator circleViewGroupContractAnim(int fromRadius, int toRadius, long duration) {
        // Uses its own accelerating curve, so the contraction speeds up as it closes on the
        // centre.
        ValueAnimator contractCircleAnim = circleViewGroup.getSizeAnimator(fromRadius, toRadius, 0, duration);
        contractCircleAnim.setInterpolator(new AccelerateInterpolator(2.5f));
        return contractCircleAnim;
    }

    /**
     * Make the circles expand outwards/inwards
     */
    private ValueAnimator circleViewGroupExpandAnimation(int fromRadius, int toRadius, long duration) {
        ValueAnimator actionViewAnim = circleViewGroup.getSizeAnimator(fromRadius, toRadius, 0, duration);
        actionViewAnim.setInterpolator(decelerateInterpolator);
        return actionViewAnim;
    }

    /**
     * Detaching the rotation listener stops later repeats from starting another reveal, and
     * dropping the paints releases the reveal drawing state.
     */
    private void cleanUp() {
        drawReveal = false;
        revealCirclePaint = null;
        revealBackgroundPaint = null;
        if (rotateAnimation != null) {
            rotateAnimation.setAnimationListener(null);
        }
    }

    private int calcClipRadius() {
        int width = getWidth();
        int height = getHeight();
        // Half the diagonal, e.g. for 1080 by 1920 px, sqrt(1080² + 1920²) / 2 ≈ 1101 px,
        // truncated to an int.
        double radius = Math.sqrt(width * width + height * height) / 2;
        return (int)radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Return 'True' from your method to indicate that you have handled the event and it should not be propagated
        return true;
    }
}
