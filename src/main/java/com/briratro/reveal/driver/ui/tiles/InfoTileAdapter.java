/*
 * Feeds today-page tiles to a ListView and animates them in and out. Callers add tiles, then
 * showTiles pads the list with null spacer entries at the front so real tiles sit at the bottom,
 * binds itself to the list, and lets getView stagger each new row in by rising and fading. update
 * swaps in a newer tile of the same kind and posts a refresh, while hideTiles gathers the visible
 * rows onto the last one before dropping the first row off the bottom. An IN/OUT state stops
 * repeated show or hide calls from restarting the animations.
 */
package com.briratro.reveal.driver.ui.tiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Space;

import com.briratro.reveal.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to handle info tile presentation for today page
 */
public class InfoTileAdapter extends BaseAdapter {
	private static final int DEFAULT_MAX_TILES = 3;
	/**
	 * Timings in milliseconds used by calcStartDelay: the first row starts 150 after the first
	 * in-animation, each later row 100 more, and each runs for 300.
	 */
	private static final long INITIAL_DELAY = 150;
	private static final long IN_ANIMATION_DELAY = 100;
	private static final long IN_ANIMATION_DURATION = 300;

	/**
	 * INIT before any show, IN after showTiles, OUT after hideTiles; showTiles returns early while
	 * IN and hideTiles while OUT.
	 */
	private static final int INIT = -1;
	private static final int IN = 0;
	private static final int OUT = 1;

	/**
	 * Running in-animation per row view, keyed by the view's hashCode, so getView can end it when
	 * ListView hands that view back for reuse.
	 */
	private final SparseArray<Animator> inAnimators = new SparseArray<>();
	/**
	 * Tiles in display order; null entries mark spacer rows, which getView renders as blank Space
	 * views.
	 */
	private final List<InfoTile> infoTiles = new ArrayList<>();
	private final ListView listView;
	/**
	 * Bound to the thread that constructs the adapter, so update's notifyDataSetChanged runs on
	 * that thread's looper.
	 */
	private final Handler handler = new Handler();
	private boolean animate;
	private int maxTiles;
	// DEFAULT TO 3
	private int state = INIT;
	/**
	 * The list's parent is read once in the constructor, so the list must already sit in its
	 * layout; hideTiles lifts this parent's clipping so rows can move past the list bounds.
	 */
	private final ViewGroup containerParent;
	/**
	 * Time of the first in-animation since the last reset, and the zero point for every later
	 * row's start delay; -1 until set.
	 */
	private long inAnimationStartMillis = -1;

	/**
	 * First and last positions animated since the last reset; rows at or before
	 * lastAnimatedInPosition are not animated again.
	 */
	private int firstAnimatedInPosition = -1;

	private int lastAnimatedInPosition = -1;

	public InfoTileAdapter(ListView listView) {
		this.listView = listView;
		containerParent = (ViewGroup) listView.getParent();
		maxTiles = DEFAULT_MAX_TILES;
	}

	public void addTile(InfoTile infoTile) {
		synchronized (infoTiles) {
			infoTiles.add(infoTile);
		}
	}

	public void clearTiles() {
		synchronized (infoTiles) {
			infoTiles.clear();
		}
	}

	/**
	 * Bind values stored in info tile list to list view and set into view. Each tile will animate in to place
	 *
	 * @param animate whether or not to animate tiles
	 */
	public void showTiles(boolean animate) {
		// Already shown: skip, so that binding and the in-animation don't restart.
		if (state == IN) return;

		this.animate = animate;
		state = IN;
		// Clears earlier in-animation bookkeeping so positions count from the first row again.
		reset();

		synchronized (infoTiles) {
			// Spacers go ahead of the tiles, e.g. 1 tile with maxTiles 3 becomes [null, null,
			// tile]; nulls from an earlier call count toward the size, so a later call adds no
			// more.
			int emptyTilesNeeded = maxTiles - infoTiles.size();
			if (infoTiles.size() < maxTiles) {
				List<InfoTile> emptyTiles = new ArrayList<>();
				for (int i = 0; i < emptyTilesNeeded; i++) {
					// If spacing is needed add empty tiles first
					emptyTiles.add(i, null);
				}
				emptyTiles.addAll(infoTiles);
				// Add the space tiles to the beginning
				infoTiles.clear();
				infoTiles.addAll(emptyTiles);
			}
		}

		// Setting the adapter again makes the list rebuild every row, which runs getView and so
		// the in-animations.
		listView.setAdapter(this);
		listView.setVisibility(View.VISIBLE);
	}

	public void update(InfoTile infoTile) {
		synchronized (infoTiles) {
			// indexOf relies on InfoTile.equals, so this finds the tile of the same class and type
			// and swaps the new one in at the same place; a kind not already in the list is not
			// added.
			int indexPosition = infoTiles.indexOf(infoTile);
			if (indexPosition != -1) {
				infoTiles.remove(indexPosition);
				infoTiles.add(indexPosition, infoTile);
			}
		}

		// The refresh is posted even when nothing was replaced.
		handler.post(new Runnable() {
			@Override public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Animate tiles off screen towards the bottom. The first tile moves last and fades out with a slight alpha dissolve
	 */
	public void hideTiles() {
		final int childCount = listView.getChildCount();
		// Nothing to do if no rows are laid out yet or the tiles are already hidden.
		if (childCount == 0 || state == OUT) return;

		View firstChild = listView.getChildAt(0);
		View lastChild = listView.getChildAt(listView.getChildCount() - 1);

		// Top of the last visible row, where every other row gathers.
		float verticalTranslateEnd = lastChild.getTop();
		List<Animator> inListAnimators = new ArrayList<>();
		List<Animator> outListAnimator = new ArrayList<>();

		for (int i = 0; i < childCount; i++) {
			View listItem = listView.getChildAt(i);

			// Each row but the last slides down to the last row's top; e.g. tops 0, 200 and 400
			// give shifts of 400 and 200, and the last row stays in place.
			if (i < childCount - 1) {
				float verticalTranslateStart = listItem.getTop();
				inListAnimators.add(ObjectAnimator.ofFloat(listItem, View.TRANSLATION_Y, 0, verticalTranslateEnd - verticalTranslateStart));
			} else {
				float verticalTranslateStart = firstChild.getTop();
				outListAnimator.add(ObjectAnimator.ofFloat(firstChild, View.TRANSLATION_Y, verticalTranslateEnd - verticalTranslateStart, (float) listView.getMeasuredHeight()));
				outListAnimator.add(ObjectAnimator.ofFloat(firstChild, View.ALPHA, 1f, 0f));
			}
		}

		// Animate the first child from the last tile position further down past the list
		final AnimatorSet netgearOutAnimator = new AnimatorSet();
		netgearOutAnimator.playTogether(outListAnimator);
		netgearOutAnimator.setInterpolator(new AccelerateInterpolator(0.7f));
		netgearOutAnimator.setDuration(250);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(inListAnimators);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			// Once the rows have gathered, clipping is restored and every row but the first leaves
			// the layout, so only the first falls away.
			@Override public void onAnimationEnd(Animator animation) {
				containerParent.setClipToPadding(true);
				containerParent.setClipChildren(true);
				for (int i = 1; i < childCount; i++) {
					listView.getChildAt(i).setVisibility(View.GONE);
				}
			}
		});
		// The gathering stage takes 650 ms and pulls slightly back before it moves.
		animatorSet.setInterpolator(new AnticipateInterpolator(1.2f));
		animatorSet.setDuration(650);

		final AnimatorSet chainedAnimatorSet = new AnimatorSet();
		// Change the clipping so the items can animate outside the view bounds
		chainedAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animation) {
				containerParent.setClipToPadding(false);
				containerParent.setClipChildren(false);
			}

			@Override public void onAnimationEnd(Animator animation) {
				listView.setVisibility(View.GONE);
			}
		});
		// The gather stage runs first, then the drop; the list itself goes GONE when both finish.
		chainedAnimatorSet.play(netgearOutAnimator).after(animatorSet);
		chainedAnimatorSet.start();

		// State is set at once, so a second call during the animation returns early.
		state = OUT;
	}

	@Override
	public int getCount() {
		return infoTiles.size();
	}

	@Override
	public InfoTile getItem(int position) {
		return infoTiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled view may still be animating for its previous row; ending it snaps the
			// view to its end state before reuse.
			cancelAnimateIn(convertView);
		}

		View view;
		// Spacer rows get a new blank view one tile high each time, since their view type opts out
		// of recycling.
		if (infoTiles.get(position) == null) {
			Space spaceView = new Space(parent.getContext());
			spaceView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getContext()
					.getResources()
					.getDimensionPixelSize(R.dimen.info_tile_height)));
			view = spaceView;
		} else {
			view = infoTiles.get(position).getView(convertView, parent);
		}

		if (animate) {
			// Animate each item into place one at a time with an accelerated delay
			animateInView(position, view);
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is ListView's ignore type, so spacer views are never recycled; real tiles use their
		// type's ordinal, 0 to 2.
		return (infoTiles.get(position) == null) ? -1 : infoTiles.get(position).getViewType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		// One slot per tile type plus one, so 4 with the three current types.
		return InfoTile.Type.values().length + 1;
	}

	private void animateInView(final int position, View view) {
		// Only rows past the last animated one animate, so scrolling back, or a rebind without a
		// reset, does not replay them.
		if (position <= lastAnimatedInPosition) {
			return;
		}

		// The first animated row fixes the position and time that calcStartDelay measures from.
		if (firstAnimatedInPosition == -1) firstAnimatedInPosition = position;
		if (inAnimationStartMillis == -1) inAnimationStartMillis = System.currentTimeMillis();

		// Hidden at once so the row does not flash during its start delay.
		view.setAlpha(0);

		// Rows start half the list's height below their place and transparent, then rise and fade
		// in over 300 ms after their delay.
		float verticalTranslateStart = listView.getMeasuredHeight() >> 1; // Start halfway off the list
		float verticalTranslateEnd = 0;
		final ObjectAnimator inAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, verticalTranslateStart, verticalTranslateEnd);

		long startDelay = calcStartDelay();
		final ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);

		AnimatorSet inAnimators = new AnimatorSet();
		inAnimators.playTogether(inAnimation, fadeAnimation);
		inAnimators.setStartDelay(startDelay);
		inAnimators.setDuration(IN_ANIMATION_DURATION);
		inAnimators.start();

		// Kept so getView can end it if this view is recycled mid-animation.
		this.inAnimators.put(view.hashCode(), inAnimators);

		lastAnimatedInPosition = position;
	}

	/**
	 * Calculate the start delay based on the current number of items
	 *
	 * @return number of milliseconds between this item coming in and when the animation is triggered
	 */
	private long calcStartDelay() {
		long startDelay = IN_ANIMATION_DELAY;
		// Both values are spans, one less than the number of rows they cover.
		int numViewsOnScreen = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
		int difference = lastAnimatedInPosition - firstAnimatedInPosition;
		// Delay after the first item has appeared
		if (numViewsOnScreen + 1 >= difference) {
			// Rows are staggered from the first row's start, and lastAnimatedInPosition still
			// holds the previous row. Called right away, row 0 gets 150 ms, row 1 gets 250 ms and
			// row 2 gets 350 ms, each reduced by the time already passed and never below 0. Past
			// that window the flat 100 ms applies.
			startDelay = inAnimationStartMillis + INITIAL_DELAY + ((difference + 1) * IN_ANIMATION_DELAY) - System.currentTimeMillis();
			startDelay = Math.max(0, startDelay);
		}

		return startDelay;
	}

	private void cancelAnimateIn(View oldView) {
		int hashCode = oldView.hashCode();
		Animator animator = inAnimators.get(hashCode);
		if (animator != null) {
			// end, not cancel, so the view keeps its final position and full opacity.
			animator.end();
			inAnimators.remove(hashCode);
		}
	}

	/**
	 * Forgets in-animation tracking without stopping running animators; showTiles calls it before
	 * each bind.
	 */
	public void reset() {
		inAnimators.clear();
		firstAnimatedInPosition = -1;
		lastAnimatedInPosition = -1;
		inAnimationStartMillis = -1;
	}
}
