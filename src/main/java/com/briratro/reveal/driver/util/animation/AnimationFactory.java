package com.briratro.reveal.driver.util.animation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * View animations used by the map banner, the stop details map, the journey list and the
 * scorecard legend. Offsets are relative to the animated view's own size.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    public static Animation inFromBottomAnimation(int duration, Interpolator interpolator) {
        return translateY(1.0f, 0.0f, duration, interpolator);
    }

    public static Animation outToBottomAnimation(int duration, Interpolator interpolator) {
        return translateY(0.0f, 1.0f, duration, interpolator);
    }

    public static Animation inFromTopAnimation(int duration, Interpolator interpolator) {
        return translateY(-1.0f, 0.0f, duration, interpolator);
    }

    public static Animation outToTopAnimation(int duration, Interpolator interpolator) {
        return translateY(0.0f, -1.0f, duration, interpolator);
    }

    private static Animation translateY(float fromY, float toY, int duration, Interpolator interpolator) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }

    /**
     * Shows the view and fades it in from transparent after startDelay ms; it stays transparent
     * while it waits.
     */
    public static void fadeIn(Activity activity, View view, int duration, int startDelay) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(activity, android.R.anim.accelerate_interpolator);
        animation.setDuration(duration);
        animation.setStartOffset(startDelay);
        animation.setFillBefore(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Shows the view and slides it in from its right edge after startDelay ms.
     */
    public static void slideInFromRight(Context context, View view, int duration, int startDelay) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setInterpolator(context, android.R.anim.decelerate_interpolator);
        animation.setDuration(duration);
        animation.setStartOffset(startDelay);
        animation.setFillBefore(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
