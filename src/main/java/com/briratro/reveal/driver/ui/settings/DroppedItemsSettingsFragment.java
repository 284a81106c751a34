/*
 * Shows a screen from which the user asks for dropped items to be uploaded, and then shows the
 * outcome. A tap on the refresh view shows a progress view and asks the controller to run the
 * upload. The result comes back later as a DroppedItemsSyncEvent, whose handler writes a status
 * message and hides the progress view. The fragment registers on the app event bus in onAttach and
 * unregisters in onDetach, so it receives results only while attached.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.eventbus.settings.DroppedItemsSyncEvent;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

public class DroppedItemsSettingsFragment extends Fragment implements FragmentCacheController, View.OnClickListener {

    public static final String TAG = DroppedItemsSettingsFragment.class.getName();

    private MainActionListener mainActionListener;
    private View refreshListView;
    private View progressView;
    private IControllerFragment controller;
    private TextView messageTextView;

    /**
     * Reuses the instance registered under TAG, or creates an unattached one.
     */
    public static DroppedItemsSettingsFragment getInstance(FragmentManager fragmentManager) {
        DroppedItemsSettingsFragment instance = (DroppedItemsSettingsFragment) fragmentManager.findFragmentByTag(TAG);
        if (instance == null) {
            instance = new DroppedItemsSettingsFragment();
        }
        return instance;
    }

    @Override
    public boolean isFragmentCached() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only NavigationDrawerListener is checked; the MainActionListener cast below throws
        // ClassCastException for an activity that lacks that interface.
        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
        mainActionListener = (MainActionListener) activity;
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
        // Paired with the unregister in onDetach, so a detached fragment no longer receives sync
        // results.
        DriverApp.appEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(
                R.layout.fragment_settings_dropped_items, container, false);
        refreshListView = view.findViewById(R.id.settings_dropped_refresh_view);
        progressView = view.findViewById(R.id.settings_dropped_progress);
        messageTextView = (TextView) view.findViewById(R.id.settings_dropped_header_text_top);
        // Each new view starts with the header text, and later results overwrite it.
        messageTextView.setText(R.string.settings_dropped_header_text);
        refreshListView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DriverApp.appEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The progress view is shown before the upload starts and stays visible until a
            // handled result arrives.
            case R.id.settings_dropped_refresh_view:
                showDownloadInProgress();
                controller.runUploadDroppedItems();
                break;
            default:
                Logger.e("Click event not handled");
                break;
        }
    }

    private void showDownloadInProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideDownloadInProgress() {
        // INVISIBLE keeps the progress view's space in the layout, so the screen does not shift.
        progressView.setVisibility(View.INVISIBLE);
    }

    public void onEvent(DroppedItemsSyncEvent event) {
        // UNAUTHORISED shows the same failure message as FAILURE. Any other result leaves both the
        // message and the progress view as they are.
        switch (event.getOperationResult()) {
            case SUCCESS:
                onSynchronisationComplete();
                break;

            case FAILURE:
                onSynchronisationFailure();
                break;

            case UNAUTHORISED:
                onSynchronisationFailure();
                break;

            case NOTHING_TO_SYNC:
                onNothingToSync();
                break;

            default:
                break;
        }
    }

    private void onSynchronisationComplete() {
        messageTextView.setText(R.string.settings_dropped_synchronisation_complete);
        hideDownloadInProgress();
    }

    private void onSynchronisationFailure() {
        messageTextView.setText(R.string.settings_dropped_synchronisation_failed);
        hideDownloadInProgress();
    }

    private void onNothingToSync() {
        messageTextView.setText(R.string.settings_dropped_synchronisation_nothing_to_sync);
        hideDownloadInProgress();
    }

}
