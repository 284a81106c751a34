/*
 * Lets the user fetch the configuration again and reports the outcome in a dialog. A tap on the
 * reset button shows a progress view and asks the controller to get the configuration. The answer
 * comes back as a GetConfigurationEvent, handled in onEventMainThread, which hides the progress
 * view and opens an OK-only dialog with a message for success, failure or no changes. On success
 * it also posts ConfigurationChangedEvent so other subscribers can react to the new configuration.
 * The fragment stays on the app event bus from onAttach to onDetach.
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
import com.briratro.reveal.driver.eventbus.settings.ConfigurationChangedEvent;
import com.briratro.reveal.driver.eventbus.settings.GetConfigurationEvent;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.fragments.dialog.ConfigurableMultiButtonDialog;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

/**
 * Reset configuration: fetches the configuration again from the server.
 */
public class ResetConfigurationFragment extends Fragment implements FragmentCacheController, View.OnClickListener {

    public static final String TAG = ResetConfigurationFragment.class.getName();
    private MainActionListener mainActionListener;
    private View resetButton;
    private View progressView;
    private IControllerFragment controller;
    private TextView messageTextView;
    /**
     * This dialog id is used for every dialog this screen shows, including success, and it also
     * becomes the dialog's fragment tag.
     */
    private final int RESET_CONFIG_FAILURE = 100;

    /**
     * Reuses the instance registered under TAG, or creates an unattached one.
     */
    public static ResetConfigurationFragment getInstance(FragmentManager fragmentManager) {
        ResetConfigurationFragment instance = (ResetConfigurationFragment) fragmentManager.findFragmentByTag(TAG);
        if (instance == null) {
            instance = new ResetConfigurationFragment();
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
        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
        // Unlike NavigationDrawerListener, this interface is not checked first, so a host activity
        // without it fails here with ClassCastException.
        mainActionListener = (MainActionListener) activity;
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
        // Paired with the unregister in onDetach, so results stop arriving once the fragment
        // leaves its activity.
        DriverApp.appEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(
                R.layout.fragment_settings_reset_configuration, container, false);
        resetButton = view.findViewById(R.id.settings_reset_button);
        progressView = view.findViewById(R.id.settings_reset_progress);
        messageTextView = (TextView) view.findViewById(R.id.settings_reset_header_text_top);
        messageTextView.setText(R.string.settings_reset_configuration_header_text);
        resetButton.setOnClickListener(this);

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
            case R.id.settings_reset_button:
                // The progress view stays visible until a handled result hides it, and a repeated
                // tap starts another request.
                showDownloadInProgress();
                controller.runGetConfiguration();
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
        // INVISIBLE, unlike GONE, keeps the view's space in the layout.
        progressView.setVisibility(View.INVISIBLE);
    }

    private void onSynchronisationComplete() {
        // The progress view is hidden before the change event is posted and before the dialog
        // opens.
        hideDownloadInProgress();
        DriverApp.appEventBus.post(new ConfigurationChangedEvent());
        showDialog(R.string.settings_reset_configuration_changes_applied_text);
    }

    private void onSynchronisationFailure() {
        hideDownloadInProgress();
        showDialog(R.string.settings_vehicle_list_download_failure);
    }

    private void onNothingToSync() {
        hideDownloadInProgress();
        showDialog(R.string.settings_reset_configuration_no_changes_text);
    }

    public void onEventMainThread(GetConfigurationEvent event) {
        // Any result outside the four listed cases leaves the progress view showing and opens no
        // dialog.
        switch (event.getOperationResult()) {
            case SUCCESS:
                onSynchronisationComplete();
                break;

            case FAILURE:
                // FAILURE and UNAUTHORISED get the failure dialog.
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

    private void showDialog(int message) {
        // Every message uses the same id and a single OK button.
        ConfigurableMultiButtonDialog dialog = ConfigurableMultiButtonDialog.newInstance(RESET_CONFIG_FAILURE, false);
        dialog.setPositiveButtonTitleId(R.string.alert_dialog_ok);
        dialog.setMessage(message);
        // The tag is read back from the dialog's arguments under "id" and turned into a string.
        int id = dialog.getArguments().getInt("id");
        FragmentActivity activity = getActivity();
        // When the fragment has no activity, the dialog is skipped rather than shown.
        if (activity != null) {
            // The dialog is shown through the activity's platform fragment manager, not the
            // support manager used for the controller in onAttach.
            dialog.show(activity.getFragmentManager(), String.valueOf(id));
        }
    }

}
