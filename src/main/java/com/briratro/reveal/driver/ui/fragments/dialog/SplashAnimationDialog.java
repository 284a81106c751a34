/*
 * Plays a full-screen splash animation in a borderless, transparent dialog for a set time, then
 * closes itself and notifies a listener. The constructor builds the view, starts its animation,
 * and launches a background thread that sleeps for the requested time before posting DONE to a
 * Handler. The Handler then tells the view to end its animation. Once the view reports its content
 * revealed, the dialog notifies the listener through a weak reference and dismisses itself. Back
 * keys and outside touches are ignored throughout.
 */
package com.briratro.reveal.driver.ui.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.ui.views.SplashAnimationView;

import java.lang.ref.WeakReference;

public class SplashAnimationDialog extends Dialog implements SplashAnimationView.ContentRevealedListener {
    /**
     * The only message code handleMessage acts on; it signals that the display time has passed.
     */
    private static final int DONE = 1;

    private final SplashAnimationView splashAnimationView;
    /**
     * Held weakly so the dialog does not keep the listener alive; if the listener has been
     * collected, the reveal still dismisses the dialog but notifies no one.
     */
    private final WeakReference<SplashAnimationFinishedListener> splashAnimationFinishedListenerRef;

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so the dialog must
     * be created on a thread that has one, and endAnimation then runs on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DONE && splashAnimationView != null) {
                splashAnimationView.endAnimation();
            }
        }
    };

    public static SplashAnimationDialog create(Context context, long lengthOfTimeToShow, SplashAnimationFinishedListener splashAnimationFinishedListener) {
        return new SplashAnimationDialog(context, lengthOfTimeToShow, splashAnimationFinishedListener);
    }

    /**
     * Private so instances come from create.
     */
    private SplashAnimationDialog(Context context, final long lengthOfTimeToShow, final SplashAnimationFinishedListener splashAnimationFinishedListener) {
        super(context);

        this.splashAnimationFinishedListenerRef = new WeakReference<>(splashAnimationFinishedListener);

        FrameLayout contentView = new FrameLayout(getContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashAnimationView = new SplashAnimationView(getContext());
        splashAnimationView.setContentRevealedListener(this);
        splashAnimationView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(splashAnimationView);
        // The animation starts at construction, before the caller shows the dialog.
        splashAnimationView.startAnimation();

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // A color value of 0 is fully transparent, so only the splash view is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCanceledOnTouchOutside(false);
        // Consuming every key, back included, keeps the splash up until the animation finishes.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true; // Don't allow back button to dismiss
            }
        });

        // end the animation after the requested time has passed
        new Thread(new Runnable() {
            public void run() {
                try {
                    // With lengthOfTimeToShow set to 2000, the thread waits about two seconds;
                    // Thread.sleep rejects negative values with IllegalArgumentException, which is
                    // not caught here.
                    Thread.sleep(lengthOfTimeToShow);
                } catch (InterruptedException e) {
                    // An interruption only shortens the wait, because DONE is still sent below.
                    Logger.d("SplashAnimationDialog sleep interrupted");
                }
                // The message is posted from this background thread but handled on the Handler's
                // looper thread, where touching the view is allowed.
                Message msg = handler.obtainMessage(DONE);
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onContentRevealed() {
        if (splashAnimationFinishedListenerRef != null) {
            // get returns null once the listener has been garbage collected.
            SplashAnimationFinishedListener listener = splashAnimationFinishedListenerRef.get();
            if (listener != null)
                listener.onSplashAnimationFinished();
        }
        // Dismissal comes after the listener call, so the listener runs while the dialog is still
        // showing.
        dismiss();
    }

    /**
     * Callers implement this to learn when the splash has finished revealing its content.
     */
    public interface SplashAnimationFinishedListener {
        void onSplashAnimationFinished();
    }
}
