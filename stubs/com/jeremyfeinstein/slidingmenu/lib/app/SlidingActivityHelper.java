// Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper (SlidingMenu library,
// not served): gives an activity a SlidingMenu. The activity registers its content view and the
// menu ("behind") view during onCreate; onPostCreate moves the content view (or, with sliding
// action bar enabled, the whole window content) into the SlidingMenu, which takes its place. The
// menu's open state survives recreation through onSaveInstanceState.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String STATE_OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private ViewGroup.LayoutParams aboveParams;
    private View viewBehind;
    private boolean slidingActionBarEnabled;
    private boolean postCreated;
    private boolean openOnStart;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
        openOnStart = savedInstanceState != null && savedInstanceState.getBoolean(STATE_OPEN);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (viewBehind == null || viewAbove == null) {
            throw new IllegalStateException("Both setBehindContentView and setContentView must be called in onCreate.");
        }
        postCreated = true;
        if (slidingActionBarEnabled) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            decor.removeView(decorChild);
            slidingMenu.setContent(decorChild);
            decor.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ViewGroup parent = (ViewGroup) viewAbove.getParent();
            int index = parent != null ? parent.indexOfChild(viewAbove) : -1;
            if (parent != null) {
                parent.removeView(viewAbove);
            }
            slidingMenu.setContent(viewAbove);
            ViewGroup.LayoutParams params = aboveParams != null ? aboveParams : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (parent != null) {
                parent.addView(slidingMenu, index, params);
            } else {
                activity.getWindow().setContentView(slidingMenu, params);
            }
        }
        if (openOnStart) {
            slidingMenu.showMenu();
        } else {
            slidingMenu.showContent();
        }
    }

    /** Whether the menu slides with the whole window (action bar included); before onPostCreate. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        if (postCreated) {
            throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
        }
        slidingActionBarEnabled = enabled;
    }

    /** A view of the menu or of the content, or null. */
    public View findViewById(int id) {
        return slidingMenu != null ? slidingMenu.findViewById(id) : null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_OPEN, slidingMenu.isMenuShowing());
    }

    /** The activity's content view; it moves into the SlidingMenu in onPostCreate. */
    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        viewAbove = view;
        aboveParams = params;
    }

    /** The menu view; the SlidingMenu sizes it (full height, behindWidth wide), not params. */
    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        viewBehind = view;
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
