// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (SlidingMenu library, not served): a
// FrameLayout holding the content view and, over it at the mode's edge and behindWidth wide, the
// menu view. showMenu shows the menu (the content fades by fadeDegree), showContent hides it;
// when sliding is enabled a horizontal swipe opens or closes it (where the touch modes allow it)
// and a tap on the content beside an open menu closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu sits at the left edge. */
    public static final int LEFT = 0;
    /** The menu sits at the right edge. */
    public static final int RIGHT = 1;

    /** A swipe may start only within the margin at the menu's edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe may start anywhere. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No swipe opens or closes the menu. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int MARGIN_DP = 48;

    public interface OnOpenedListener {
        void onOpened();
    }

    private View content;
    private View menu;
    private boolean menuShowing;
    private int mode = LEFT;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private float behindScrollScale = 0.33f;
    private float fadeDegree;
    private OnOpenedListener onOpenedListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swipeAllowed;
    private boolean gestureTaken;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // region views

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyState();
    }

    public View getContent() {
        return content;
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, menuLayoutParams());
        applyState();
    }

    public View getMenu() {
        return menu;
    }

    // endregion

    // region showing

    public void showMenu() {
        if (!menuShowing) {
            menuShowing = true;
            applyState();
            if (onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
        }
    }

    public void showContent() {
        if (menuShowing) {
            menuShowing = false;
            applyState();
        }
    }

    /** This menu has one side only: in RIGHT mode it is the secondary (right) menu; in LEFT mode
     * there is no secondary menu, so the content is shown. */
    public void showSecondaryMenu() {
        if (mode == RIGHT) {
            showMenu();
        } else {
            showContent();
        }
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private void applyState() {
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : GONE);
            if (menuShowing) {
                menu.bringToFront();
            }
        }
        if (content != null) {
            content.setAlpha(menuShowing ? 1f - fadeDegree : 1f);
        }
    }

    // endregion

    // region settings

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        this.mode = mode;
        updateMenuLayout();
    }

    public int getMode() {
        return mode;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        updateMenuLayout();
    }

    public int getBehindWidth() {
        return behindWidth;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    public int getTouchModeBehind() {
        return touchModeBehind;
    }

    /** Whether swipes move the menu; showMenu/showContent/toggle work either way. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    /** How far the menu moves for each pixel the content moves; this menu does not scroll. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public float getBehindScrollScale() {
        return behindScrollScale;
    }

    /** How much the content fades (0 none, 1 fully) while the menu is shown. */
    public void setFadeDegree(float degree) {
        if (degree < 0f || degree > 1f) {
            throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
        }
        fadeDegree = degree;
        applyState();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    private LayoutParams menuLayoutParams() {
        return new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT,
                (mode == LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP);
    }

    private void updateMenuLayout() {
        if (menu != null) {
            menu.setLayoutParams(menuLayoutParams());
        }
    }

    // endregion

    // region touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps receiving the gesture once it started in a place a swipe may start from.
        return handleTouch(event) || (event.getActionMasked() == MotionEvent.ACTION_DOWN && swipeAllowed);
    }

    private boolean handleTouch(MotionEvent event) {
        if (!slidingEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gestureTaken = false;
                swipeAllowed = swipeMayStartAt(downX);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (gestureTaken) {
                    return true;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (swipeAllowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    boolean towardsOpen = mode == LEFT ? dx > 0 : dx < 0;
                    if (towardsOpen != menuShowing) {
                        gestureTaken = true;
                        toggle();
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (gestureTaken) {
                    return true;
                }
                // A tap on the content beside the open menu closes it.
                if (menuShowing && !onMenu(downX)
                        && Math.abs(event.getX() - downX) <= touchSlop
                        && Math.abs(event.getY() - downY) <= touchSlop) {
                    showContent();
                    return true;
                }
                return false;
            default:
                return gestureTaken;
        }
    }

    private boolean swipeMayStartAt(float x) {
        int touchMode = menuShowing ? touchModeBehind : touchModeAbove;
        if (touchMode == TOUCHMODE_NONE) {
            return false;
        }
        if (touchMode == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        // Margin: at the menu's edge while closed, on or just beside the menu while open.
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        float edge = menuShowing && menu != null ? menu.getWidth() : 0;
        float fromEdge = mode == LEFT ? x - edge : (getWidth() - edge) - x;
        return fromEdge <= margin;
    }

    private boolean onMenu(float x) {
        if (menu == null || menu.getVisibility() != VISIBLE) {
            return false;
        }
        return x >= menu.getLeft() && x < menu.getRight();
    }

    // endregion
}
