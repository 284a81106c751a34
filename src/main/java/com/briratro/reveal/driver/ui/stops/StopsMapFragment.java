/*
 * Map fragment that draws stop pins using the drawing and pin-mode logic of its base map fragment.
 * Callers hand it a collection through setStops, and then updateStopsOnMap or showStops draws that
 * collection. showAllStops draws the controller's current stops instead. Fullscreen changes, map
 * loading and map mode changes recompute pinStatus and redraw through showOrHideAllStops. The
 * fragment is registered on the app event bus from onAttach until onDetach.
 */
package com.briratro.reveal.driver.ui.stops;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.ui.fragments.FMBaseMapFragment;

import java.util.ArrayList;
import java.util.Collection;

public class StopsMapFragment extends FMBaseMapFragment {
    public static final String TAG = StopsMapFragment.class.getName();

    /**
     * volatile makes a collection swapped in by setStops visible to whichever thread later runs
     * the delayed draw.
     */
    private volatile Collection<Stop> stops = new ArrayList<>();

    public static StopsMapFragment newInstance() {
        StopsMapFragment f = new StopsMapFragment();
        return f;
    }

    public static StopsMapFragment create(@NonNull FragmentManager fm,
                                          @NonNull String tag,
                                          @NonNull View view) {
        // Reuses a fragment already registered under tag, so repeated calls do not add duplicates.
        // A new one goes into the container whose id is the given view's id. commit runs
        // asynchronously, so the returned fragment may not be attached yet.
        StopsMapFragment mapFragment = (StopsMapFragment) fm.findFragmentByTag(tag);

        if (null == mapFragment) {
            // it does not exist, add it to fragment manager
            mapFragment = StopsMapFragment.newInstance();
            fm.beginTransaction()
                    .add(view.getId(), mapFragment, tag).commit();
        }

        // Ensure the fragment is attached.
        if (mapFragment.isDetached()) {
            fm.beginTransaction().attach(mapFragment).commit();
        }

        return mapFragment;
    }

    public void setStops(Collection<Stop> stops) {
        this.stops = stops;
    }

    public void updateStopsOnMap() {
        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one.
        // The draw runs 100 ms later and uses whatever collection stops holds at that time, not at
        // call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStops(stops);
            }
        }, 100);
    }

    @Override
    public void showAllStops() {
        // The cast fails with ClassCastException unless getCurrentStops returns an ArrayList.
        updateStops((ArrayList<Stop>) getController().getCurrentStops());
    }

    @Override
    public void showStops() {
        updateStops(stops);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so the fragment receives events only while
        // attached.
        DriverApp.appEventBus.register(this);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // The map can finish loading after the fragment has been removed, and drawing then would
        // act on a fragment without an activity.
        if (isAdded()) {
            persistMapSetting();
            showOrHideAllStops();
        }
    }

    @Override
    protected void onMapFullscreenAction(boolean isFullScreenModeOn, Class parentFragmentClass) {
        // The base handler always receives this fragment's own class, whatever parentFragmentClass
        // was passed.
        super.onMapFullscreenAction(isFullScreenModeOn, getClass());
        if (isFullScreenModeOn) {
            // Entering fullscreen sets pins from isShowStops either way. Leaving fullscreen
            // redraws only when stops are shown.
            pinStatus = isShowStops() ? PinStatus.SHOW_10_STOPS : PinStatus.HIDE_ALL_STOPS;
            checkShowStopsLabel();
            showOrHideAllStops();
        } else {
            if (isShowStops()) {
                pinStatus = PinStatus.SHOW_10_STOPS;
                showOrHideAllStops();
            }
        }
    }

    @Override
    protected void updateMapMarkerWithMapMode() {
        showOrHideAllStops();
    }

    @Override
    public void onDetach() {
        DriverApp.appEventBus.unregister(this);
        super.onDetach();
    }

    public void refreshMap() {
        // Updates only the pin mode and its label; pins are not redrawn here.
        pinStatus = isShowStops() ? PinStatus.SHOW_10_STOPS : PinStatus.HIDE_ALL_STOPS;
        checkShowStopsLabel();
    }
}
