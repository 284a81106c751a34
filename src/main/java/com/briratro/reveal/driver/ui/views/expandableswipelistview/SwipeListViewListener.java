package com.briratro.reveal.driver.ui.views.expandableswipelistview;

/**
 * Callbacks of {@link SwipeListView}. Positions are flat list positions (each expanded group
 * header takes one slot, followed by its children).
 */
public interface SwipeListViewListener {

    /**
     * A row starts to open by a swipe.
     *
     * @param action SwipeListView.SWIPE_ACTION_REVEAL
     * @param right  true when swiping to the right
     */
    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean fromRight);

    /**
     * @param toRight true when the row was opened by a swipe to the right
     */
    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    /**
     * The front view of the row moved to x (its horizontal translation in px).
     */
    void onMove(int position, float x);

    /**
     * A finger went down on the list.
     */
    void onTouchListView();

    void onClickFrontView(int position);

    void onClickBackView(int position);

    /**
     * Rows removed by a dismiss, highest position first.
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Swipe mode for this row: a positive SwipeListView.SWIPE_MODE_* value overrides the list's
     * mode; 0 or less keeps the list's mode.
     */
    int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();

    /**
     * The row at position was closed and its height animated to zero
     * (SwipeListView.closeAndCollapseAnimate); the listener removes it from the data.
     */
    void onCollapsed(int position);

    /**
     * The row at position was closed (SwipeListView.closeAndUpdateAnimate); the listener refreshes
     * it.
     */
    void onUpdated(int position);

    /**
     * The row at position was shown again (SwipeListView.restore / restoreAnimate).
     */
    void onRestored(int position);
}
