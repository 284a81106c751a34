package com.briratro.reveal.driver.ui.views.slidinguppanel_scrollview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A panel that slides up over the main view. It takes exactly two children: the main view
 * (first) and the sliding panel (second).
 * <ul>
 * <li>Collapsed, the panel shows its top {@link #setPanelHeight panel height} at the bottom and the
 * main view fills the space above it. Without a panel height, the panel starts right below the
 * main view's own (wrap_content) height, so it follows the main view while that one resizes.</li>
 * <li>Expanded, the panel covers the whole layout; anchored, it stops at the anchor point
 * (a fraction of the way from collapsed to expanded); hidden, it is off the bottom edge and the
 * main view takes the full height ({@link #expandMainContent}, undone by
 * {@link #shrinkMainContent}).</li>
 * </ul>
 * The panel is dragged vertically. Once expanded, a drag inside the panel goes to the scrollable
 * view (see {@link #setScrollableView}) and only a downward drag with that view at its top
 * pulls the panel down again.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Receives the panel's movements and the state it settles in.
     */
    public interface PanelSlideListener {
        /**
         * @param slideOffset 0 collapsed to 1 expanded
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int SETTLE_DURATION_MS = 300;
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private int panelHeight = -1;
    private float anchorPoint = 1.0f;
    private float slideOffset = 0f;
    private PanelState panelState = PanelState.COLLAPSED;
    private PanelSlideListener panelSlideListener;
    private boolean enableDragViewTouchEvents = false;
    private boolean mainViewAnimating = false;
    private View scrollableView;
    private int scrollableViewTopTolerance;

    private final int touchSlop;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean touchInPanel;
    private ValueAnimator settleAnimator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    // region public API

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * @param height visible height in px of the collapsed panel
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * @param anchorPoint fraction (0..1] of the way from collapsed to expanded where the panel
     *                    may rest; 1 means no anchor
     */
    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
        }
    }

    /**
     * With true, touches on the panel reach its children (taps on list rows, buttons) and the
     * panel only takes a gesture once it becomes a vertical drag. With false, a touch on the
     * panel that is not expanded is taken for dragging straight away.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        enableDragViewTouchEvents = enabled;
    }

    /**
     * @param view         the view inside the panel that scrolls once the panel is expanded
     * @param topTolerance scroll distance in px up to which the view still counts as scrolled to
     *                     its top
     */
    public void setScrollableView(View view, int topTolerance) {
        scrollableView = view;
        scrollableViewTopTolerance = Math.max(0, topTolerance);
    }

    /**
     * Tells the panel that the main view is animating its size (e.g. an image growing into it).
     * A settle animation in progress is dropped so the panel does not fight the resize, and every
     * layout pass puts the panel at its state's resting place, so a collapsed panel without a set
     * panel height follows the main view's bottom.
     */
    public void setMainViewAnimating(boolean animating) {
        mainViewAnimating = animating;
        if (animating && settleAnimator != null) {
            cancelSettle();
            slideOffset = panelState == PanelState.HIDDEN ? 0f : offsetForState(panelState);
        }
        requestLayout();
    }

    public boolean isMainViewAnimating() {
        return mainViewAnimating;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public boolean isPanelExpanded() {
        return panelState == PanelState.EXPANDED;
    }

    public boolean isPanelAnchored() {
        return panelState == PanelState.ANCHORED;
    }

    public boolean isPanelHidden() {
        return panelState == PanelState.HIDDEN;
    }

    public boolean expandPanel() {
        return moveTo(PanelState.EXPANDED);
    }

    public boolean collapsePanel() {
        return moveTo(PanelState.COLLAPSED);
    }

    public boolean anchorPanel() {
        return moveTo(PanelState.ANCHORED);
    }

    public boolean hidePanel() {
        return moveTo(PanelState.HIDDEN);
    }

    public boolean showPanel() {
        return panelState == PanelState.HIDDEN && moveTo(PanelState.COLLAPSED);
    }

    /**
     * Full-screen main view: the panel slides off the bottom and the main view takes the whole
     * height.
     */
    public void expandMainContent() {
        hidePanel();
    }

    /**
     * Back from {@link #expandMainContent}: the panel returns collapsed and the main view gives up
     * the panel height again.
     */
    public void shrinkMainContent() {
        if (panelState == PanelState.HIDDEN) {
            collapsePanel();
        } else {
            requestLayout();
        }
    }

    // endregion

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getPanelView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getCollapsedPanelHeight() {
        if (panelHeight >= 0) {
            return panelHeight;
        }
        View main = getMainView();
        int height = getMeasuredHeight();
        if (main != null && main.getLayoutParams() != null
                && main.getLayoutParams().height != LayoutParams.MATCH_PARENT
                && main.getMeasuredHeight() < height) {
            return height - main.getMeasuredHeight();
        }
        return Math.round(DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private int getCollapsedTop() {
        return Math.max(0, getMeasuredHeight() - getCollapsedPanelHeight());
    }

    private int computePanelTop(float offset) {
        if (panelState == PanelState.HIDDEN && settleAnimator == null) {
            return getMeasuredHeight();
        }
        int collapsedTop = getCollapsedTop();
        return Math.round(collapsedTop - offset * collapsedTop);
    }

    private float computeOffset(int panelTop) {
        int collapsedTop = getCollapsedTop();
        if (collapsedTop <= 0) {
            return 1f;
        }
        return (collapsedTop - panelTop) / (float) collapsedTop;
    }

    private float offsetForState(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                // Below the collapsed position by the panel height.
                int collapsedTop = getCollapsedTop();
                return collapsedTop > 0 ? -(getMeasuredHeight() - collapsedTop) / (float) collapsedTop : 0f;
            default:
                return 0f;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        View main = getMainView();
        if (main != null) {
            int mainHeightSpec;
            if (main.getLayoutParams() != null && main.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                mainHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (main.getLayoutParams() != null && main.getLayoutParams().height >= 0) {
                mainHeightSpec = MeasureSpec.makeMeasureSpec(main.getLayoutParams().height, MeasureSpec.EXACTLY);
            } else {
                int mainHeight = height;
                if (panelState != PanelState.HIDDEN && panelHeight >= 0) {
                    mainHeight = Math.max(0, height - panelHeight);
                }
                mainHeightSpec = MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY);
            }
            main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), mainHeightSpec);
        }
        View panel = getPanelView();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getMainView();
        if (main != null) {
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        if (getPanelView() != null && panelState == PanelState.COLLAPSED && settleAnimator == null
                && getMeasuredHeight() > 0 && getCollapsedTop() == 0) {
            // The main view has no height (e.g. no image to show): the collapsed panel already
            // covers everything, so it counts as expanded and its content may scroll.
            panelState = PanelState.EXPANDED;
            slideOffset = 1f;
            post(new Runnable() {
                @Override
                public void run() {
                    dispatchState();
                }
            });
        }
        layoutPanel();
    }

    private void layoutPanel() {
        View panel = getPanelView();
        if (panel != null) {
            int top = computePanelTop(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        layoutPanel();
        View panel = getPanelView();
        if (panelSlideListener != null && panel != null) {
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
    }

    private boolean moveTo(final PanelState target) {
        if (getPanelView() == null) {
            return false;
        }
        cancelSettle();
        if (getMeasuredHeight() == 0 || !isLaidOut()) {
            // Not laid out yet: take the state at once; the first layout places the panel.
            panelState = target;
            slideOffset = target == PanelState.HIDDEN ? 0f : offsetForState(target);
            requestLayout();
            dispatchState();
            return true;
        }
        final boolean mainResizes = (target == PanelState.HIDDEN) != (panelState == PanelState.HIDDEN);
        float from = panelState == PanelState.HIDDEN ? offsetForState(PanelState.HIDDEN) : slideOffset;
        float to = offsetForState(target);
        settleAnimator = ValueAnimator.ofFloat(from, to);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                if (cancelled) {
                    return;
                }
                panelState = target;
                slideOffset = target == PanelState.HIDDEN ? 0f : offsetForState(target);
                if (mainResizes) {
                    requestLayout();
                } else {
                    layoutPanel();
                }
                dispatchState();
            }
        });
        if (target != PanelState.HIDDEN && panelState == PanelState.HIDDEN) {
            // Coming back: the main view gives up the panel height before the panel slides in.
            panelState = PanelState.COLLAPSED;
            requestLayout();
        }
        settleAnimator.start();
        return true;
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void dispatchState() {
        View panel = getPanelView();
        if (panelSlideListener == null || panel == null) {
            return;
        }
        switch (panelState) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                panelSlideListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                break;
        }
    }

    // region touch

    private boolean isInPanel(float y) {
        View panel = getPanelView();
        return panel != null && panelState != PanelState.HIDDEN && y >= panel.getTop();
    }

    private boolean isScrollableViewAtTop() {
        if (scrollableView == null) {
            return true;
        }
        if (scrollableView instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) scrollableView;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop() - scrollableViewTopTolerance;
        }
        return scrollableView.getScrollY() <= scrollableViewTopTolerance;
    }

    private boolean canDrag() {
        return isEnabled() && getPanelView() != null && panelState != PanelState.HIDDEN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                touchInPanel = isInPanel(downY);
                trackVelocity(ev, true);
                // Without drag view touch events a touch on a panel that is not expanded is a drag.
                if (touchInPanel && !enableDragViewTouchEvents && panelState != PanelState.EXPANDED) {
                    dragging = true;
                    cancelSettle();
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!touchInPanel) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (panelState == PanelState.EXPANDED) {
                        // Expanded: the content scrolls, unless it is at its top and the drag
                        // goes down.
                        dragging = dy > 0 && isScrollableViewAtTop();
                    } else {
                        dragging = true;
                    }
                    if (dragging) {
                        cancelSettle();
                    }
                    lastY = ev.getY();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocity();
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                touchInPanel = isInPanel(downY);
                trackVelocity(ev, true);
                // Keep the gesture only when it starts on the panel.
                return touchInPanel;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!touchInPanel) {
                    return false;
                }
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    cancelSettle();
                    lastY = ev.getY();
                }
                if (dragging) {
                    View panel = getPanelView();
                    int collapsedTop = getCollapsedTop();
                    int newTop = Math.round(panel.getTop() + (ev.getY() - lastY));
                    newTop = Math.max(0, Math.min(collapsedTop, newTop));
                    lastY = ev.getY();
                    setSlideOffset(computeOffset(newTop));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float yVelocity = 0;
                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000);
                        yVelocity = velocityTracker.getYVelocity();
                    }
                    settleAfterDrag(yVelocity);
                }
                recycleVelocity();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settleAfterDrag(0);
                }
                recycleVelocity();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * A fling picks the next resting place in its direction; otherwise the nearest one wins.
     */
    private void settleAfterDrag(float yVelocity) {
        float[] stops = anchorPoint < 1f ? new float[]{0f, anchorPoint, 1f} : new float[]{0f, 1f};
        float target;
        if (yVelocity < -minFlingVelocity) {
            target = 1f;
            for (float stop : stops) {
                if (stop > slideOffset) {
                    target = stop;
                    break;
                }
            }
        } else if (yVelocity > minFlingVelocity) {
            target = 0f;
            for (int i = stops.length - 1; i >= 0; i--) {
                if (stops[i] < slideOffset) {
                    target = stops[i];
                    break;
                }
            }
        } else {
            target = stops[0];
            for (float stop : stops) {
                if (Math.abs(stop - slideOffset) < Math.abs(target - slideOffset)) {
                    target = stop;
                }
            }
        }
        PanelState state = target == 1f ? PanelState.EXPANDED : target == 0f ? PanelState.COLLAPSED : PanelState.ANCHORED;
        moveTo(state);
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // endregion
}
