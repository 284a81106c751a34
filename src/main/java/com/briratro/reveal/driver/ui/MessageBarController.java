/*
 * Slides a message container in from the top or bottom of a parent view by animating its Y
 * translation, and slides it back out on hide. show works out start and end positions from current
 * measurements and stores the end in endPos; hide uses that endPos as its start, so a hide
 * animates correctly only after a show. The showing flag and the last message are kept so a caller
 * can save them in a Bundle, restore them, and redraw the message instantly with showLastMsg.
 */
package com.briratro.reveal.driver.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.reveal.driver.R;

public class MessageBarController {
    private static boolean noMargin;
    private boolean showing;
    private CharSequence message;
    private final TextView messageTextView;
    private final View parent;
    private final View messageContainer;
    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated per animation.
     */
    private int[] tempLoc = new int[2];
    /**
     * Y translation at which the bar rests while shown; set by show and used as the start of the
     * hide animation.
     */
    private float endPos;
    private int animTime;
    private final Position position;

    private MessageBarController(View parent, View messageContainer, Position position, boolean noMargin, int animTime) {
        this.parent = parent;
        this.messageContainer = messageContainer;
        this.position = position;

        messageTextView = (TextView) messageContainer.findViewById(R.id.message);
        // Margins on the message text are cleared only when its layout params support margins;
        // otherwise the flag has no effect.
        if (noMargin && messageTextView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) messageTextView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            messageTextView.setLayoutParams(lp);
        }
        this.animTime = animTime;
    }

    public void show(CharSequence message) {
        this.message = message;
        // When the bar is already visible only the text changes, with no animation.
        if (showing) {
            messageTextView.setText(message);
        } else {
            show(animTime);
        }
    }

    public void hide() {
        hide(null);
    }

    public void hide(final OnMessageBarAnimationFinishedListener onMessageBarAnimationFinishedListener) {
        // The message is cleared first, so showLastMsg after a hide does nothing. When nothing is
        // showing, the listener is called at once, so callers can chain on it either way.
        message = null;
        if (showing) {
            float start;
            // BOTTOM slides to the parent's measured height, just below its bottom edge. TOP
            // slides to the parent's screen top minus the container height: with the parent at
            // y=200 and a container 50 high, the bar hides to 150.
            if (position == Position.BOTTOM) {
                start = parent.getMeasuredHeight();
            } else {
                parent.getLocationOnScreen(tempLoc);
                start = tempLoc[1] - messageContainer.getMeasuredHeight();
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(messageContainer, View.TRANSLATION_Y, endPos, start);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Cleared as soon as hiding starts, so a show call during the hide animation
                    // starts a fresh slide-in rather than only changing the text.
                    showing = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE keeps the container measured, so the next show
                    // can still read its height.
                    messageContainer.setVisibility(View.INVISIBLE);
                    if (onMessageBarAnimationFinishedListener != null) {
                        onMessageBarAnimationFinishedListener.onMessageBarAnimationFinished();
                    }
                }
            });
            anim.setDuration(animTime);
            anim.start();
        } else {
            if (onMessageBarAnimationFinishedListener != null) {
                onMessageBarAnimationFinishedListener.onMessageBarAnimationFinished();
            }
        }
    }

    public boolean isShowingMessage() {
        return showing;
    }

    /**
     * Redraws the stored message with zero duration, for example after onRestoreInstanceState, and
     * does nothing when the message is null or empty.
     */
    public void showLastMsg() {
        if (!TextUtils.isEmpty(this.message)) {
            show(0);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("message", message);
        outState.putBoolean("showing", showing);
    }

    /**
     * Restores the fields only; nothing moves on screen until show or showLastMsg is called.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            message = savedInstanceState.getCharSequence("message");
            showing = savedInstanceState.getBoolean("showing");
        }
    }

    private void show(int animTime) {
        messageTextView.setText(message);
        float start;
        if (position == Position.BOTTOM) {
            // For BOTTOM with a parent 1000 high and a container 80 high, the bar starts at 1000
            // and rests at 920; for TOP it starts above the parent's screen top and rests at that
            // top.
            start = parent.getMeasuredHeight();
            endPos = start - messageContainer.getMeasuredHeight();
        } else {
            parent.getLocationOnScreen(tempLoc);
            start = tempLoc[1] - messageContainer.getMeasuredHeight();
            endPos = tempLoc[1];
        }
        // A zero-duration animation first jumps the container to its start position, so the slide
        // never begins from wherever it last stood.
        ObjectAnimator anim = ObjectAnimator.ofFloat(messageContainer, View.TRANSLATION_Y, start, start);
        anim.setDuration(0L);
        anim.start();

        anim = ObjectAnimator.ofFloat(messageContainer, View.TRANSLATION_Y, start, endPos);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The container becomes visible only once the slide starts, so it is not seen
                // while parked at the start position.
                showing = true;
                messageContainer.setVisibility(View.VISIBLE);
            }
        });
        anim.setDuration(animTime);
        anim.start();
    }

    public interface OnMessageBarAnimationFinishedListener {
        void onMessageBarAnimationFinished();
    }

    public static MessageBarController create(View parent, View messageContainer, Position position, boolean noMargin, int animTime) {
        return new MessageBarController(parent, messageContainer, position, noMargin, animTime);
    }

    /**
     * Same as the five-argument factory, but the margin option comes from the static noMargin
     * field.
     */
    public static MessageBarController create(View parent, View messageContainer, Position position, int animTime) {
        return new MessageBarController(parent, messageContainer, position, noMargin, animTime);
    }

    public enum Position {TOP, BOTTOM}
}
