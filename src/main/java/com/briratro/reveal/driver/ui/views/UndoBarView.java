package com.briratro.reveal.driver.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;

/**
 * Smallish view (divider) shown after Stop is detected, allowing to view driver for some time and Undo the Stop, if this
 * was done by mistake.
 * After some time this bar disappears and the action is confirmed (completed).
 */
public class UndoBarView extends FrameLayout {
    /**
     * Milliseconds the bar stays up after it has slid in. setDismissTime() can change it before
     * show() is called.
     */
    private static final int DEFAULT_DISMISS_TIME = 7000;

    private TextView undoActionTextView;
    private Button undoButton;
    private CountDownTimer dismissTimer;
    private int dismissTime = DEFAULT_DISMISS_TIME;

    private UndoListener undoListener;

    /**
     * checks if undoBarView is dismissed
     */
    private boolean isDismissed = false;

    private int animDuration;
    private int viewHeight;
    private boolean isShown;
    private boolean isHiding;


    public UndoBarView(Context context) {
        super(context);
        inflate();
    }

    public UndoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public UndoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    public void setUndoListener(UndoListener undoListener) {
        this.undoListener = undoListener;
    }

    private void inflate() {
        View inflate = View.inflate(getContext(), R.layout.view_undo_bar, this);
        undoActionTextView = (TextView) inflate.findViewById(R.id.view_undo_action_text_view);
        undoButton = (Button) inflate.findViewById(R.id.view_undo_button);
        // The click only notifies the listener. It does not stop the timer or hide the bar, so the
        // listener has to call hide() or dismiss() itself.
        undoButton.setOnClickListener(v -> {
            if (undoListener != null) {
                undoListener.onUndoClicked(UndoBarView.this);
			}
        });

        animDuration = getResources().getInteger(R.integer.stop_undo_bar_sliding_anim_time);
        viewHeight = getResources().getDimensionPixelSize(R.dimen.undo_view_height);
        // The bar starts shifted down by its own height, so show() can slide it from translationY
        // viewHeight to 0.
        setTranslationY(viewHeight);
        isShown = false;
    }

    public void setActionText(String text) {
        undoActionTextView.setText(text);
    }

    /**
     * Hide UndoBarView without confirmation
     */
    public void hide() {
        hide(null);
    }

    /**
     * Slides the bar out without calling onDismissed. Does nothing while not shown or while
     * already sliding out. isShown is cleared only when the slide ends.
     */
    public void hide(Animator.AnimatorListener animatorListener) {
        if (!isShown || isHiding) {
            return;
        }
        isHiding = true;

        // Cancels any pending auto-dismiss so the timer cannot call onDismissed after a manual
        // hide.
        stopTimer();

        final ObjectAnimator showAnimator;
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, viewHeight);
        showAnimator.setDuration(animDuration);
        showAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cleared at the end, so isShown() stays true while the bar is sliding out.
                isShown = false;
                isHiding = false;
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }

        });
        showAnimator.start();
    }

    /**
     * Hide UndoBarView and confirm deletion
     */
    public void dismiss() {
        // onDismissed fires at most once per show(). show() resets this flag when its animation
        // starts.
        if (!isDismissed) {
            if (undoListener != null) {
                undoListener.onDismissed(this);
            }

            isDismissed = true;
            stopTimer();
        }

        // Runs even when already dismissed. hide() returns early if the bar is not shown.
        hide();
    }

    public boolean isDismissed() {
        return isDismissed;
    }

    public void show() {
        show(null);
    }

    public void show(Animator.AnimatorListener animatorListener) {
        if (isShown) {
            return;
        }

        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(this, "translationY", viewHeight, 0);

        showAnimator.setDuration(animDuration);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                setVisibility(View.VISIBLE);
                isShown = true;
                isDismissed = false;
                // Undo is disabled while sliding in and enabled when the slide ends.
                setButtonEnabled(false);

                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                final boolean hiding = isHiding || !isShown;
                if (!hiding) {
                    setButtonEnabled(true);
                }
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
                if (hiding) {
                    return;
                }

                // The countdown starts only after the slide-in. Visible time is animDuration plus
                // dismissTime, e.g. animation plus 7000 ms. Ticks are ignored.
                dismissTimer = new CountDownTimer(dismissTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (UndoBarView.this != null) {
                            Logger.d("UndoBarView hide %s", "dismiss");
                            dismiss();
                        }
                    }
                };
                dismissTimer.start();
            }
        });
        showAnimator.start();
    }

    public void setButtonEnabled(boolean isEnabled) {
        undoButton.setEnabled(isEnabled);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Time in milliseconds after which {@link UndoBarView} is dismissed ({@link UndoListener#onDismissed(UndoBarView)
     * callback} is run),
     * if user doesn't take action earlier. Defaults to 7000 ms.
     *
     * @param dismissTime dismiss time in milliseconds.
     */
    public void setDismissTime(int dismissTime) {
        // Read when a slide-in finishes, so a new value applies to the next countdown started.
        this.dismissTime = dismissTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.d("UndoBarView %s", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Cancelling on detach keeps the timer from calling dismiss() and onDismissed after the
        // view is removed.
        stopTimer();
    }

    private void stopTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
    }


    /**
     * Callback to notify when
     * <ul>
     *   <li>driver decided to undo action with {@link #onUndoClicked(UndoBarView)} </li>
     *   <li>time elapsed and action should be confirmed with {@link #onDismissed(UndoBarView)}</li>
     * </ul>
     */
    public interface UndoListener {
        void onUndoClicked(UndoBarView undoBarView);

        void onDismissed(UndoBarView undoBarView);
    }
}
