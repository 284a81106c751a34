/*
 * Extends an expandable list so that child rows slide sideways to uncover the action buttons
 * behind them. Both touch entry points run onDown to record where a gesture began. checkStartSwipe
 * decides when a horizontal drag becomes a swipe; handleSwipe then moves the front view and, on
 * release, settles the row open or closed through openRow or closeRow. openedPositions is the
 * shared record of open rows by flat position, and layoutChildren reapplies it to rebound rows.
 * animatingRows keeps rows in the middle of an animation from being reset. Anything that moves
 * positions clears the record: a data change, an adapter swap, or a group expanding or collapsing.
 */
package com.briratro.reveal.driver.ui.views.expandableswipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ExpandableListView whose child rows can be swiped open to show the action buttons behind them.
 * <p>
 * Row contract: a swipeable row is a ViewGroup with at least two children; the first child is
 * the back view (the action buttons, best wrap_content and aligned to the swipe's far side), the
 * last child is the front view drawn over it. Swiping moves the front view sideways by the back
 * view's width; the back view is shown only while its row is open or moving. Group header rows
 * do not swipe. All positions are flat list positions.
 */
public class SwipeListView extends ExpandableListView {

    /**
     * Swipe modes: NONE stops swiping, BOTH allows either side, and RIGHT and LEFT allow one side
     * only.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    /**
     * Passed as the action of onStartOpen; revealing the back view is the only action the list
     * performs.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    /**
     * Default for rows whose mode the listener does not override in onChangeSwipeMode.
     */
    private int swipeMode = SWIPE_MODE_BOTH;
    private boolean swipeOpenOnLongPress = true;
    /**
     * Set in the constructor to the platform's short animation duration.
     */
    private long animationTime;
    /**
     * 0 means no arrow view is rotated.
     */
    private int arrowViewId = 0;
    private boolean scrollingEnabled = true;
    private SwipeListViewListener swipeListViewListener;

    /**
     * Open rows by position, with the front view's resting translation (negative when opened to
     * the left).
     */
    private final Map<Integer, Float> openedPositions = new HashMap<>();
    /**
     * Rows whose front view or height is being animated; layoutChildren and the recycler listener
     * leave them alone.
     */
    private final Set<View> animatingRows = new HashSet<>();

    private final int touchSlop;
    /**
     * Four times the platform minimum fling speed, in pixels per second, so a slow release is
     * judged by distance instead.
     */
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * Flat position of the row under the last down event, or INVALID_POSITION if the touch hit no
     * row.
     */
    private int downPosition = INVALID_POSITION;
    private View downRow;
    private boolean swiping;
    private boolean scrollBlocked;
    /**
     * Front view translation when the swipe began: 0 for a closed row, plus or minus the open
     * distance for an open one.
     */
    private float swipeStartTranslation;
    /**
     * Counts only the checked-state changes that pass through setItemChecked.
     */
    private int checkedCount;
    /**
     * Starts at -1 so the first down event never matches.
     */
    private long lastDownEventTime = -1;
    /**
     * Last seen edge state, so onFirstListItem and onLastListItem fire only when the list reaches
     * an edge, not on every scroll.
     */
    private boolean atFirstItem;
    private boolean atLastItem;

    /**
     * Kept so the observer can be unregistered from this adapter when another one is set.
     */
    private ExpandableListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Positions move with new data, so nothing stays open.
            openedPositions.clear();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set leaves no positions to keep open.
            openedPositions.clear();
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4f;
        // Default for animationTime; setAnimationTime can replace it.
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Recycled views go back into use for other positions and must not carry an open state
        // with them.
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Only an open row needs closing; group headers (never moved) stay untouched.
                View front = getFrontView(view);
                // A row in the middle of an animation is skipped; the animation's end handler puts
                // it right.
                if (!animatingRows.contains(view) && front != null && front.getTranslationX() != 0) {
                    resetRow(view);
                }
            }
        });
        // A long press opens a closed swipeable row. Returning true consumes the press, so no
        // click follows it; open or non-swipeable rows get the default handling.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeOpenOnLongPress && isSwipeable(position) && !openedPositions.containsKey(position)) {
                    openAnimate(position);
                    return true;
                }
                return false;
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the list to scroll, any open row closes.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is reported with no listener or an empty list.
                if (swipeListViewListener == null || totalItemCount == 0) {
                    return;
                }
                boolean first = firstVisibleItem == 0;
                // True once the last item is on screen. For example, with 20 items, first visible
                // 15 and 5 visible, 15 + 5 >= 20.
                boolean last = firstVisibleItem + visibleItemCount >= totalItemCount;
                // Fires only on arriving at the top. Because atFirstItem starts false, it also
                // fires on the first scroll callback while the list is at the top.
                if (first && !atFirstItem) {
                    swipeListViewListener.onFirstListItem();
                }
                if (last && !atLastItem) {
                    swipeListViewListener.onLastListItem();
                }
                atFirstItem = first;
                atLastItem = last;
            }
        });
    }

    // region settings

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        swipeListViewListener = listener;
    }

    /**
     * @param swipeMode SWIPE_MODE_NONE, SWIPE_MODE_BOTH, SWIPE_MODE_RIGHT or SWIPE_MODE_LEFT
     */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public int getSwipeMode() {
        return swipeMode;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /**
     * @param animationTime duration in ms of the open, close, collapse and restore animations
     */
    public void setAnimationTime(long animationTime) {
        // A zero or negative duration is ignored and the current one kept.
        this.animationTime = animationTime > 0 ? animationTime : this.animationTime;
    }

    /**
     * @param arrowViewId id of a view in the front view that turns 90 degrees while its row is
     *                    open
     */
    public void setArrowView(int arrowViewId) {
        this.arrowViewId = arrowViewId;
    }

    /**
     * With false the list does not scroll by itself (a parent such as a sliding panel takes the
     * vertical drags); taps and swipes still work.
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Stops changes in the old adapter from clearing this list's open rows.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Positions from the previous adapter mean nothing for the new one.
        openedPositions.clear();
        super.setAdapter(adapter);
    }

    // endregion

    // region rows

    private View getRowAt(int position) {
        // Only visible rows have views. With first visible position 10, position 12 is child 2,
        // and position 9 gives null.
        int index = position - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    private static View getFrontView(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            ViewGroup group = (ViewGroup) row;
            // The front view is the row's last child, so it is drawn above the back view.
            return group.getChildAt(group.getChildCount() - 1);
        }
        return null;
    }

    private static View getBackView(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            // The back view is the row's first child; any other children between first and last
            // are neither moved nor hidden.
            return ((ViewGroup) row).getChildAt(0);
        }
        return null;
    }

    /**
     * How far the front view moves: the back view's width, or, when the back view spans the row,
     * the width of its visible children (the buttons).
     */
    private float getOpenDistance(View row) {
        // Example with a 1080 px row: a back view 300 px wide gives 300. A back view spanning 1080
        // px with two visible 200 px buttons gives 400. If neither fits, the result is 810 (75%).
        // A row not yet laid out (width 0) gives 0.
        View back = getBackView(row);
        if (back == null || row.getWidth() == 0) {
            return 0;
        }
        if (back.getWidth() > 0 && back.getWidth() < row.getWidth()) {
            return back.getWidth();
        }
        // GONE children take no space, so they are left out of the sum.
        if (back instanceof ViewGroup) {
            int width = 0;
            ViewGroup group = (ViewGroup) back;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() != GONE) {
                    width += group.getChildAt(i).getWidth();
                }
            }
            if (width > 0 && width < row.getWidth()) {
                return width;
            }
        }
        return row.getWidth() * 0.75f;
    }

    private boolean isChildRow(int position) {
        if (position == INVALID_POSITION) {
            return false;
        }
        // Flat positions are turned into packed positions to tell group headers from child rows.
        long packed = getExpandableListPosition(position);
        return getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD;
    }

    private int getRowSwipeMode(int position) {
        int mode = swipeListViewListener != null ? swipeListViewListener.onChangeSwipeMode(position) : 0;
        // A listener result of 0 or less falls back to the list's mode; a positive result
        // overrides it for this row.
        return mode > 0 ? mode : swipeMode;
    }

    private boolean isSwipeable(int position) {
        // The row must also be on screen with a front view, so rows scrolled out of view cannot be
        // swiped or opened.
        return isChildRow(position) && getRowSwipeMode(position) != SWIPE_MODE_NONE
                && getFrontView(getRowAt(position)) != null;
    }

    private void resetRow(View row) {
        View front = getFrontView(row);
        if (front != null) {
            // Cancels any running slide, so it cannot move the front view again after this reset.
            front.animate().cancel();
            front.setTranslationX(0);
            // Not null here: having a front view means the row has at least two children.
            View back = getBackView(row);
            back.setVisibility(INVISIBLE);
            if (arrowViewId != 0) {
                View arrow = front.findViewById(arrowViewId);
                if (arrow != null) {
                    arrow.setRotation(0);
                }
            }
        }
    }

    @Override
    protected void layoutChildren() {
        // Runs after the base class has bound and placed the rows, so the loop sees each row's
        // final position.
        super.layoutChildren();
        // Recycled or rebound rows show the open state of the position they now stand for.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Skips rows being animated or dragged, so a layout pass does not snap them to their
            // resting state.
            if (animatingRows.contains(row) || (swiping && row == downRow)) {
                continue;
            }
            View front = getFrontView(row);
            // Group headers and rows without a front view have no open state to apply.
            if (front == null || !isChildRow(getFirstVisiblePosition() + i)) {
                continue;
            }
            Float translation = openedPositions.get(getFirstVisiblePosition() + i);
            if (translation == null) {
                resetRow(row);
            } else {
                getBackView(row).setVisibility(VISIBLE);
                front.setTranslationX(translation);
            }
        }
    }

    // endregion

    // region open / close

    private void rotateArrow(View front, float rotation) {
        if (arrowViewId != 0 && front != null) {
            View arrow = front.findViewById(arrowViewId);
            if (arrow != null) {
                arrow.animate().rotation(rotation).setDuration(animationTime).start();
            }
        }
    }

    /**
     * Opens the row at position to the side its swipe mode allows (left unless the mode is
     * right-only).
     */
    public void openAnimate(int position) {
        // Rows off screen have no view and are left unchanged.
        View row = getRowAt(position);
        if (row == null || getFrontView(row) == null) {
            return;
        }
        // A BOTH row opens to the left; only a RIGHT row opens to the right.
        boolean toRight = getRowSwipeMode(position) == SWIPE_MODE_RIGHT;
        float distance = getOpenDistance(row);
        openRow(position, row, toRight ? distance : -distance);
    }

    private void openRow(final int position, View row, final float translation) {
        // Only one row stays open: every other open row is closed first.
        closeOpenedItemsExcept(position);
        final boolean toRight = translation > 0;
        View front = getFrontView(row);
        getBackView(row).setVisibility(VISIBLE);
        // Recorded before the animation starts, so a layout pass during the slide keeps the row
        // open.
        openedPositions.put(position, translation);
        // setListener(null) clears any listener left on the view's animator, such as closeRow's
        // end handler, so it does not run for this open.
        front.animate().translationX(translation).setDuration(animationTime).setListener(null).start();
        rotateArrow(front, 90);
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, toRight);
        }
    }

    private void closeRow(final int position, final View row, final Runnable afterClose) {
        // Removed at the start, so layout passes during the close do not treat the row as open.
        Float translation = openedPositions.remove(position);
        final View front = getFrontView(row);
        // A row without a front view has nothing to animate; the follow-up step runs at once and
        // no close callbacks fire.
        if (front == null) {
            if (afterClose != null) {
                afterClose.run();
            }
            return;
        }
        // Uses the recorded side when there is one, and otherwise the front view's current offset;
        // a positive value means the row was open to the right.
        final boolean fromRight = (translation != null ? translation : front.getTranslationX()) > 0;
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartClose(position, fromRight);
        }
        // Marks the row as animating, so layoutChildren and the recycler do not reset it partway
        // through the close.
        animatingRows.add(row);
        rotateArrow(front, 0);
        front.animate().translationX(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the listener so later animations on this front view do not run this end
                // handler again.
                front.animate().setListener(null);
                animatingRows.remove(row);
                getBackView(row).setVisibility(INVISIBLE);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onClosed(position, fromRight);
                }
                if (afterClose != null) {
                    afterClose.run();
                }
            }
        }).start();
    }

    public void closeAnimate(int position) {
        View row = getRowAt(position);
        if (row != null) {
            closeRow(position, row, null);
        } else {
            // An off-screen row is just forgotten, and no close callbacks fire for it.
            openedPositions.remove(position);
        }
    }

    public void closeOpenedItems() {
        closeOpenedItemsExcept(INVALID_POSITION);
    }

    private void closeOpenedItemsExcept(int keptPosition) {
        // Loops over a copy, because closeAnimate removes entries from the map during the loop.
        for (Integer position : new HashSet<>(openedPositions.keySet())) {
            // INVALID_POSITION matches no real position, so closeOpenedItems closes every row.
            if (position != keptPosition) {
                closeAnimate(position);
            }
        }
    }

    /**
     * Closes the row, then shrinks it to no height and reports onCollapsed, where the listener
     * removes it from the data.
     */
    public void closeAndCollapseAnimate(final int position) {
        final View row = getRowAt(position);
        if (row == null) {
            // With no view to animate, onCollapsed is still reported, so the listener removes the
            // row from its data either way.
            openedPositions.remove(position);
            if (swipeListViewListener != null) {
                swipeListViewListener.onCollapsed(position);
            }
            return;
        }
        closeRow(position, row, new Runnable() {
            @Override
            public void run() {
                collapseRow(position, row);
            }
        });
    }

    private void collapseRow(final int position, final View row) {
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        // Used to put the height back afterwards. If the view has no layout params, the row is
        // never resized, so the fallback value is never applied.
        final int originalHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        final int startHeight = row.getHeight();
        animatingRows.add(row);
        // Shrinks from the current height down to 1 px.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, 1);
        animator.setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    row.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatingRows.remove(row);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onCollapsed(position);
                }
                // The view may be reused for another row: give it back its height.
                if (params != null) {
                    params.height = originalHeight;
                    row.setLayoutParams(params);
                }
                // Clears any leftover translation, back view and arrow state from the reused view.
                resetRow(row);
            }
        });
        animator.start();
    }

    /**
     * Closes the row and reports onUpdated, where the listener refreshes it.
     */
    public void closeAndUpdateAnimate(final int position) {
        View row = getRowAt(position);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onUpdated(position);
                }
            }
        };
        if (row == null) {
            // With no view, the update is reported at once.
            openedPositions.remove(position);
            update.run();
        } else {
            closeRow(position, row, update);
        }
    }

    /**
     * Shows the row at position again at once (e.g. after an undo) and reports onRestored.
     */
    public void restore(int position) {
        View row = getRowAt(position);
        if (row != null) {
            // Puts the front view back over the row, with no animation.
            resetRow(row);
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onRestored(position);
        }
    }

    /**
     * Grows the row at position from no height to its full height (e.g. a row put back by an
     * undo) and then reports onRestored.
     */
    public void restoreAnimate(final int position) {
        final View row = getRowAt(position);
        // Without a visible row or layout params to animate, this falls back to the immediate
        // restore.
        if (row == null || row.getLayoutParams() == null) {
            restore(position);
            return;
        }
        resetRow(row);
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        final int originalHeight = params.height;
        // Measures at the list's width with no height limit to find the row's natural height.
        row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int targetHeight = row.getMeasuredHeight();
        animatingRows.add(row);
        // Grows from 1 px to the measured height; the max keeps a zero measurement from ending
        // below the start.
        ValueAnimator animator = ValueAnimator.ofInt(1, Math.max(1, targetHeight));
        animator.setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatingRows.remove(row);
                // Restores the original height setting (for example WRAP_CONTENT) rather than
                // leaving the fixed pixel height.
                params.height = originalHeight;
                row.setLayoutParams(params);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onRestored(position);
                }
            }
        });
        animator.start();
    }

    // endregion

    // region clicks and choice

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // With a listener, taps on child rows are handled here alone, and the base class's click
        // handling is not called for them.
        if (isChildRow(position) && swipeListViewListener != null) {
            if (openedPositions.containsKey(position)) {
                // A tap on the uncovered back view counts as a back view click; on the front view
                // it closes the row.
                View front = getFrontView(view);
                float translation = openedPositions.get(position);
                // Example for a 1080 px front view opened left by 300: its visible right edge is
                // 1080 - 300 = 780, so a tap at x 900 counts as the back view. When open right by
                // 300, taps at x 300 or less count as the back view.
                boolean onBack = front != null && (translation < 0 ? downX >= front.getRight() + translation
                        : downX <= front.getLeft() + translation);
                if (onBack) {
                    swipeListViewListener.onClickBackView(position);
                } else {
                    closeAnimate(position);
                }
            } else {
                // A tap on a closed row's front view first closes any other open row.
                closeOpenedItems();
                swipeListViewListener.onClickFrontView(position);
            }
            return true;
        }
        if (position != INVALID_POSITION
                && getPackedPositionType(getExpandableListPosition(position)) == PACKED_POSITION_TYPE_GROUP) {
            final int group = getPackedPositionGroup(getExpandableListPosition(position));
            // Expansion is compared before and after the base click, because only a real change
            // moves positions.
            final boolean wasExpanded = isGroupExpanded(group);
            final boolean handled = super.performItemClick(view, position, id);
            if (isGroupExpanded(group) != wasExpanded) {
                // Expanding or collapsing a group moves the flat positions of the rows below it.
                openedPositions.clear();
            }
            return handled;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Only real changes are counted; checking an item that is already checked reports nothing.
        boolean wasChecked = isItemChecked(position);
        super.setItemChecked(position, value);
        if (swipeListViewListener == null || wasChecked == isItemChecked(position)) {
            return;
        }
        int oldCount = checkedCount;
        // Clamped at 0, so an uncheck that arrives when the count is already 0 cannot make it
        // negative.
        checkedCount = Math.max(0, checkedCount + (value ? 1 : -1));
        // Going from 0 checked to 1 reports onChoiceStarted before onChoiceChanged. Going from 1
        // to 0 reports onChoiceEnded after it.
        if (oldCount == 0 && checkedCount > 0) {
            swipeListViewListener.onChoiceStarted();
        }
        swipeListViewListener.onChoiceChanged(position, value);
        if (oldCount > 0 && checkedCount == 0) {
            swipeListViewListener.onChoiceEnded();
        }
    }

    // endregion

    // region touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is recorded here too, since child views such as buttons may take the
                // gesture before onTouchEvent sees it.
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the drag turns into a swipe, the list takes over the rest of the gesture
                // from the row's children.
                if (checkStartSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        // The same down event reaches onInterceptTouchEvent and onTouchEvent when no row takes it.
        if (ev.getEventTime() == lastDownEventTime) {
            return;
        }
        lastDownEventTime = ev.getEventTime();
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        scrollBlocked = false;
        // INVALID_POSITION when the touch lands outside any row; downRow then stays null and no
        // swipe can start.
        downPosition = pointToPosition((int) downX, (int) downY);
        downRow = downPosition != INVALID_POSITION ? getRowAt(downPosition) : null;
        // One tracker is reused across gestures; handleSwipe recycles it when a swipe ends.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
        if (swipeListViewListener != null) {
            swipeListViewListener.onTouchListView();
        }
    }

    /**
     * A horizontal drag beyond the touch slop on a swipeable row, in a direction its mode allows
     * (or back toward closed when the row is open), becomes a swipe.
     */
    private boolean checkStartSwipe(MotionEvent ev) {
        // Once a swipe has started, it lasts until the up or cancel event.
        if (swiping) {
            return true;
        }
        if (downRow == null || !isSwipeable(downPosition)) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Example with a slop of 16: dx 20 and dy 25 is mostly vertical, so no swipe; dx 30 and dy
        // 10 starts one.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        int mode = getRowSwipeMode(downPosition);
        boolean open = openedPositions.containsKey(downPosition);
        // An open row can always be dragged; handleSwipe limits how far it can travel.
        boolean allowed = open || mode == SWIPE_MODE_BOTH
                || (mode == SWIPE_MODE_LEFT && dx < 0) || (mode == SWIPE_MODE_RIGHT && dx > 0);
        if (!allowed) {
            return false;
        }
        swiping = true;
        closeOpenedItemsExcept(downPosition);
        View front = getFrontView(downRow);
        // Starts from wherever the front view is now, for example partway through a close, instead
        // of jumping.
        front.animate().cancel();
        swipeStartTranslation = front.getTranslationX();
        getBackView(downRow).setVisibility(VISIBLE);
        if (getParent() != null) {
            // Stops parents, such as a sliding panel, from taking over the gesture once the swipe
            // has started.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (swipeListViewListener != null) {
            if (open) {
                swipeListViewListener.onStartClose(downPosition, swipeStartTranslation > 0);
            } else {
                // The side being opened follows the drag's direction: a positive dx means to the
                // right.
                swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker != null) {
            // Feeds every event to the tracker so the fling speed can be measured on release.
            velocityTracker.addMovement(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && checkStartSwipe(ev)) {
            // The list's own pending tap or scroll ends here.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }

        if (swiping) {
            handleSwipe(ev);
            return true;
        }

        // With scrolling disabled, a vertical drag past the slop cancels the list's own handling,
        // and the rest of the gesture is swallowed.
        if (!scrollingEnabled && action == MotionEvent.ACTION_MOVE) {
            if (!scrollBlocked && Math.abs(ev.getY() - downY) > touchSlop) {
                scrollBlocked = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (scrollBlocked) {
                return true;
            }
        }
        // Clears the block at the end of the gesture and swallows that event too.
        if (scrollBlocked && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            scrollBlocked = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void handleSwipe(MotionEvent ev) {
        View row = downRow;
        View front = getFrontView(row);
        int position = downPosition;
        if (front == null) {
            swiping = false;
            return;
        }
        float distance = getOpenDistance(row);
        int mode = getRowSwipeMode(position);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Example: starting closed with downX 500, a move to x 380 gives a translation of
                // -120.
                float translation = swipeStartTranslation + ev.getX() - downX;
                // Example: a LEFT row with distance 300 is limited to -300..0. The bounds also
                // reach the side a row was already open on, so it can be dragged back to closed.
                float min = (mode == SWIPE_MODE_LEFT || mode == SWIPE_MODE_BOTH || swipeStartTranslation < 0) ? -distance : 0;
                float max = (mode == SWIPE_MODE_RIGHT || mode == SWIPE_MODE_BOTH || swipeStartTranslation > 0) ? distance : 0;
                translation = Math.max(min, Math.min(max, translation));
                front.setTranslationX(translation);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onMove(position, translation);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float velocityX = 0;
                if (velocityTracker != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Velocity in pixels per second, to match minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = velocityTracker.getXVelocity();
                }
                float translation = front.getTranslationX();
                boolean open;
                if (Math.abs(velocityX) > minFlingVelocity) {
                    // A fling away from the centre opens, toward it closes.
                    open = translation != 0 && Math.signum(velocityX) == Math.signum(translation);
                } else {
                    // Example with distance 300: a slow release at -170 opens fully to -300, and
                    // one at -120 closes.
                    open = Math.abs(translation) > distance / 2;
                }
                swiping = false;
                if (open) {
                    openRow(position, row, translation < 0 ? -distance : distance);
                } else {
                    // The current offset is stored so closeRow reports the side the row was
                    // actually dragged to; closeRow then removes the entry.
                    openedPositions.put(position, translation);
                    closeRow(position, row, null);
                }
                if (velocityTracker != null) {
                    // Released here; the next down event gets a fresh tracker from
                    // VelocityTracker.obtain.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            default:
                break;
        }
    }

    // endregion
}
