/*
 * Lets the user refresh the vehicle list for the current account and shows when it was last
 * updated. A tap on the refresh view shows progress and asks the controller to download vehicles.
 * The outcome arrives later as a VehiclesDownloadEvent on the app event bus, which the fragment
 * joins in onAttach and leaves in onDetach. On success the account is marked as having enabled
 * downloads from settings and the header is redrawn; on failure or an unauthorised result an alert
 * dialog is shown. Accounts over their vehicle limit see a limit message and a disabled refresh
 * view.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesDownloadEvent;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.fragments.dialog.ConfigurableMultiButtonDialog;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

public class VehicleListSettingsFragment extends Fragment implements View.OnClickListener, FragmentCacheController {
    public static final String TAG = VehicleListSettingsFragment.class.getName();
    /**
     * Dialog id for the download failure alert, passed to
     * ConfigurableMultiButtonDialog.newInstance.
     */
    private final int VEHICLE_DOWNLOAD_FAILURE = 100;

    private IControllerFragment controller;
    private TextView headerTextTop;
    private TextView headerTextBottom;
    private TextView updateCompleteText;
    private View refreshListView;
    private View progressView;
    /**
     * Loaded in onCreate, which runs before onCreateView, so setView and onEvent can read its id
     * and vehicle-limit state.
     */
    private Account account;
    private MainActionListener mainActionListener;

    public static VehicleListSettingsFragment getInstance(FragmentManager manager) {
        VehicleListSettingsFragment result = (VehicleListSettingsFragment) manager.findFragmentByTag(TAG);

        if (result == null) {
            result = new VehicleListSettingsFragment();
        }

        return result;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }

        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
        // Pairs with the unregister in onDetach, so onEvent is called only while the fragment is
        // attached.
        DriverApp.appEventBus.register(this);
    }

    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = DriverApp.getInstance().getAccount();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings_vehicle_list, container, false);
        headerTextTop = (TextView) rootView.findViewById(R.id.settings_vehicle_header_text_top);
        headerTextBottom = (TextView) rootView.findViewById(R.id.settings_vehicle_header_text_bottom);
        updateCompleteText = (TextView) rootView.findViewById(R.id.settings_vehicle_progress_complete);
        progressView = rootView.findViewById(R.id.settings_vehicle_progress);
        refreshListView = rootView.findViewById(R.id.settings_vehicle_refresh_view);
        refreshListView.setOnClickListener(this);

        // Hidden at first. It appears only after a successful download and is hidden again when a
        // new download starts.
        updateCompleteText.setVisibility(View.GONE);

        setView();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        DriverApp.appEventBus.unregister(this);
    }

    /**
     * The limit check runs after setHeaderView so its message replaces whichever header
     * setHeaderView chose. The refresh view is disabled so no download can start.
     */
    private void setView() {
        setHeaderView();

        if (account.isVehicleLimitExceeded()) {
            refreshListView.setEnabled(false);
            headerTextTop.setText(R.string.settings_vehicle_list_account_vehicle_limit_exceeded);
            headerTextBottom.setText("");
        }
    }

    private void setHeaderView() {
        final PersistentPrefs.VehicleDownloadQuestionState vehiclesDownloadedQuestionAsked = PersistentPrefs.get()
                .getVehiclesDownloadedQuestionAsked(account.getId());

        // A positive answer to the download question and an earlier successful download from this
        // screen both count as enabled, so the last update time is shown. Any other state shows
        // the prompt to download.
        if (vehiclesDownloadedQuestionAsked == PersistentPrefs.VehicleDownloadQuestionState.ASKED_POSITIVE_ANSWER ||
                vehiclesDownloadedQuestionAsked == PersistentPrefs.VehicleDownloadQuestionState.ENABLED_FROM_SETTINGS) {
            headerTextTop.setText(R.string.settings_vehicle_list_header_updated_message);
            headerTextBottom.setText(DiagnosticDataProvider.getInstance(getActivity()).getVehicleListUpdateTimeAsString());
        } else {
            headerTextTop.setText(R.string.settings_vehicle_list_header_download_message);
            headerTextBottom.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_vehicle_refresh_view:
                showDownloadInProgress();
                // Completion is reported later through onEvent, not by a return value.
                controller.runGetVehicles(getActivity());
                break;
            default:
                Logger.e("Click event not handled");
                break;
        }
    }

    public void onEvent(VehiclesDownloadEvent event) {
        // Null events are ignored.
        if (event != null) {
            switch (event.getOperationResult()) {
                case SUCCESS:
                    hideDownloadInProgress();
                    // Recording ENABLED_FROM_SETTINGS before setView makes setHeaderView take its
                    // updated branch and show the new update time.
                    PersistentPrefs.get().setVehiclesDownloadQuestionAsked(account.getId(), PersistentPrefs.VehicleDownloadQuestionState.ENABLED_FROM_SETTINGS);
                    setView();
                    updateCompleteText.setVisibility(View.VISIBLE);
                    break;
                case FAILURE:
                // An unauthorised result is handled the same way as a failure.
                case UNAUTHORISED:
                    hideDownloadInProgress();
                    showVehicleDownloadFailureDialog();
                    break;
            }
        }
    }

    private void showDownloadInProgress() {
        updateCompleteText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideDownloadInProgress() {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        progressView.setVisibility(View.INVISIBLE);
    }

    private void showVehicleDownloadFailureDialog() {
        final ConfigurableMultiButtonDialog vehicleFailureDialog = ConfigurableMultiButtonDialog.newInstance(VEHICLE_DOWNLOAD_FAILURE, false);
        vehicleFailureDialog.setPositiveButtonTitleId(R.string.alert_dialog_ok);
        vehicleFailureDialog.setMessage(R.string.settings_vehicle_list_download_failure);
        showAlertDialog(vehicleFailureDialog);
    }

    protected void showAlertDialog(ConfigurableMultiButtonDialog dialog) {
        // The tag is the integer stored under "id" in the dialog's arguments, in string form.
        final String dialogTag = String.valueOf(dialog.getArguments().getInt("id"));
        final FragmentActivity activity = getActivity();

        // When the fragment is not attached there is no activity, so no dialog is shown.
        if (activity != null) {
            dialog.show(activity.getFragmentManager(), dialogTag);
        }
    }

    @Override
    public boolean isFragmentCached() {
        return false;
    }
}
