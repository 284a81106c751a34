/*
 * Map fragment for the stop-details screen that draws either the single stop passed to setStop or
 * all of the controller's current stops, through hooks the base map fragment calls. create reuses
 * the instance registered under TAG, adding it or reattaching it as needed.
 */
package com.briratro.reveal.driver.ui.stops.details;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.ui.fragments.FMBaseMapFragment;

import java.util.ArrayList;

public class StopDetailsMapFragment extends FMBaseMapFragment {

	public static final String TAG = StopDetailsMapFragment.class.getName();

	private Stop stop;

	public static StopDetailsMapFragment newInstance() {
		return new StopDetailsMapFragment();
	}

	public static StopDetailsMapFragment create(
			FragmentManager fragmentManager, View wrapper) {

		String tag = TAG;
		StopDetailsMapFragment fragment = (StopDetailsMapFragment) fragmentManager
				.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = StopDetailsMapFragment.newInstance();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// The fragment goes into the container whose id is the wrapper view's id. commit only
			// schedules the transaction, so the returned fragment may not be attached yet.
			fragmentTransaction.add(wrapper.getId(), fragment, tag).commit();
		}
		if (fragment.isDetached()) {
			fragmentManager.beginTransaction().attach(fragment).commit();
		}
		return fragment;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	@Override
	public void onMapLoaded() {

		super.onMapLoaded();

		showOrHideAllStops();

	}

	@Override
	protected void onMapFullscreenAction(boolean isFullScreen,
			Class currentClass) {
		// Passes its own runtime class to the base rather than the currentClass argument.
		super.onMapFullscreenAction(isFullScreen, getClass());

		if (isFullScreen) {
			/*
			 * Show the stops button label
			 */
			pinStatus = PinStatus.SHOW_10_STOPS;
			checkShowStopsLabel();

			showOrHideAllStops();

		} else if (isShowStops()) {
			pinStatus = PinStatus.SHOW_10_STOPS;
		}

	}

	@Override
	protected void updateMapMarkerWithMapMode() {
		showOrHideAllStops();
	}

	@Override
	public void showAllStops() {
		// The cast requires getCurrentStops to return an ArrayList.
		showStopsOnMap((ArrayList<Stop>) getController().getCurrentStops());
	};

	@Override
	public void showStops() {
		// stop stays null until setStop is called.
		updateSingleStop(stop);
	}

}
