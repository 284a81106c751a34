/*
 * VehicleCheckBarView slides in from below by animating translationY from its bar height to 0,
 * then after a countdown marks itself dismissed and slides back out. show() runs a reused show
 * animator, whose start callback sets isShown and clears isDismissed and whose end callback starts
 * a CountDownTimer that calls dismiss(). dismiss() sets isDismissed and calls hide(false), which
 * cancels the timer and runs a reused hide animator, optionally after a delay. isShown is cleared
 * in the hide animation's start callback, not when hide() is called.
 */
package com.briratro.reveal.driver.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;

import java.util.Date;

/**
 * Bar that slides in from the bottom and is dismissed automatically after some time.
 */
public class VehicleCheckBarView extends FrameLayout {
    /**
     * Read only when a slide-in ends and the timer is built, so a setDismissTime call affects the
     * next timer, not one already running.
     */
    private static final int DEFAULT_DISMISS_TIME = 30000;

    private CountDownTimer dismissTimer;
    private int dismissTime = DEFAULT_DISMISS_TIME;

    /**
     * checks if VehicleCheckBar is dismissed
     */
    private boolean isDismissed = false;

    private int animDuration;
    private int viewHeight;
    private boolean isShown;
    /**
     * Both animators are built once per instance and reused by every show and hide; each call
     * replaces their listeners.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;


    public VehicleCheckBarView(Context context) {
        super(context);
        inflate();
        initAnimators();
    }

    public VehicleCheckBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
        initAnimators();
    }

    public VehicleCheckBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
        initAnimators();
    }

    private void inflate() {
        View.inflate(getContext(), R.layout.view_vehicle_check_bar, this);

        animDuration = getResources().getInteger(R.integer.vehicle_check_bar_sliding_anim_time);
        viewHeight = getResources().getDimensionPixelSize(R.dimen.vehicle_check_bar_height);
        // Starts pushed down by its full height, so it is off its slot until shown.
        setTranslationY(viewHeight);
        isShown = false;
    }

    /**
     * Must run after inflate(), because both animators capture viewHeight at creation; with
     * viewHeight still 0 they would animate from 0 to 0.
     */
    private void initAnimators() {
        showAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, viewHeight, 0);
        hideAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, viewHeight);
    }

    /**
     * Hide VehicleCheckBarView without confirmation
     */
    public void hide(boolean delayed) {
        hide(delayed, null);
    }

    public void hide(boolean delayed, final Animator.AnimatorListener animatorListener) {
        if (!isShown) {
            return;
        }

        // isStarted is also true during the start delay, so a second hide during the delay is
        // ignored.
        if (hideAnimator.isStarted()) {
            return;
        }
        // A delayed hide waits 2100 ms before sliding, then takes animDuration more.
        final long delay = delayed ? 2100 : 0;

        // Cancelling here keeps a pending countdown from calling dismiss() after a manual hide.
        stopTimer();

        hideAnimator.setDuration(animDuration);
        hideAnimator.setInterpolator(new LinearInterpolator());
        // The animator is reused, so drop listeners added by earlier calls
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.i("VehicleCheckBarView hide - onAnimationStart called: %s", new Date());
                // Once this clears isShown, show() is no longer blocked by it, though it still
                // returns while its own animator is started.
                isShown = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.i("VehicleCheckBarView hide - onAnimationEndcalled: %s", new Date());
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
                clearAnimation();
            }

        });
        hideAnimator.setStartDelay(delay);
        hideAnimator.start();
    }

    /**
     * Hide VehicleCheckBarView and mark it as dismissed
     */
    public void dismiss() {
        // The flag and timer are handled once, but hide(false) runs on every call; it returns at
        // once when the bar is not shown.
        if (!isDismissed) {
            isDismissed = true;
            stopTimer();
        }

        hide(false);
    }

    public boolean isDismissed() {
        return isDismissed;
    }

    public void show() {
        show(null);
    }

    public void show(final Animator.AnimatorListener animatorListener) {
        if (isShown) {
            return;
        }

        // isShown only becomes true in the start callback, so this guard covers a second show()
        // call made before that.
        if (showAnimator.isStarted()) {
            return;
        }

        showAnimator.setDuration(animDuration);
        showAnimator.setInterpolator(new LinearInterpolator());
        // The animator is reused, so drop listeners added by earlier calls
        showAnimator.removeAllListeners();
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.i("VehicleCheckBarView show - onAnimationStartCalled: %s", new Date());
                setVisibility(View.VISIBLE);
                isShown = true;
                // Reset on every show so a later countdown can dismiss the bar again.
                isDismissed = false;

                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.i("VehicleCheckBarView show - onAnimationEndCalled: %s", new Date());
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }

                // Built only after the slide-in ends, so the countdown covers the time fully
                // shown; with defaults, dismiss() runs 30000 ms later and calls hide(false). Each
                // show stores a new timer in the field.
                dismissTimer = new CountDownTimer(dismissTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (VehicleCheckBarView.this != null) {
                            dismiss();
                        }
                    }
                };
                dismissTimer.start();
            }

        });
        showAnimator.start();
    }

    @Override
    public boolean isShown() {
        // Overrides View.isShown with the bar's own flag, which is set and cleared by the
        // animation callbacks.
        return isShown;
    }

    /**
     * Time in milliseconds after which {@link VehicleCheckBarView} is dismissed
     * Defaults to 30000 ms.
     *
     * @param dismissTime dismiss time in milliseconds.
     */
    public void setDismissTime(int dismissTime) {
        this.dismissTime = dismissTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the countdown so dismiss() and its hide animation do not run after the view
        // leaves the window.
        stopTimer();
    }

    private void stopTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
    }
}
