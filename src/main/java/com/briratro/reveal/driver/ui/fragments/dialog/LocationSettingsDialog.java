/*
 * Asks the user to turn on location services. On yes, it opens the system location settings screen
 * with startActivityForResult on the host activity, using the request code given to show. On no,
 * it shows a warning dialog when no driver is signed in. show replaces any earlier copy of this
 * dialog and any shown NoVehicleAssignmentWarningDialog in one transaction, and it logs rather
 * than throws if that fails. The host activity must implement Callback, which is told about
 * cancellation.
 */
package com.briratro.reveal.driver.ui.fragments.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.preferences.AppPreferences;

public class LocationSettingsDialog extends DialogFragment {

    public static final String TAG = LocationSettingsDialog.class.getName();

    /**
     * Static, so it is shared by all instances and overwritten by each show call. It is used only
     * when a dialog has no code in its arguments.
     */
    private static int REQUEST_CODE;

    /**
     * The per-dialog request code lives in the arguments so it survives recreation of the
     * fragment.
     */
    private static final String ARG_REQUEST_CODE = "request_code";

    private Callback callback;

    public static void show(FragmentManager fragmentManager, int requestCode) {
        // Any exception while building or showing the transaction is logged and swallowed, so
        // callers never see a failure.
        try {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            final Fragment prev = fragmentManager.findFragmentByTag(TAG);
            // Also stored statically as the fallback that is read when the arguments lack the
            // code.
            REQUEST_CODE = requestCode;

            if (prev != null) {
                transaction.remove(prev);
            }

            // also remove a shown no vehicle assignment dialog, so it does not appear together with this one
            final Fragment prevWarning = fragmentManager.findFragmentByTag(NoVehicleAssignmentWarningDialog.TAG);
            if (prevWarning != null) {
                transaction.remove(prevWarning);
            }

            final LocationSettingsDialog dialog = newInstance();
            final Bundle args = new Bundle();
            args.putInt(ARG_REQUEST_CODE, requestCode);
            dialog.setArguments(args);
            dialog.show(transaction, TAG);
        } catch (Exception e) {
            Logger.e("LocationSettingsDialog exception", e);
        }
    }

    public static LocationSettingsDialog newInstance() {
        return new LocationSettingsDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement "
                    + Callback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.LocationSettingsDialogTheme))
                .setTitle(R.string.location_services_disabled)
                .setMessage(R.string.location_services_disabled_question)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                    // Reads the code from the arguments first, falling back to the static code
                    // when the arguments are missing or lack the key; the fallback holds the code
                    // from the most recent show call.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result goes to the activity's onActivityResult under the request
                        // code passed to show, not to this fragment.
                        final int requestCode = getArguments() != null
                                ? getArguments().getInt(ARG_REQUEST_CODE, REQUEST_CODE) : REQUEST_CODE;
                        getActivity().startActivityForResult(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The warning follows only when no driver is authenticated, and it is
                        // shown through this fragment's manager.
                        if (AppPreferences.get().getAuthenticatedDriver() == null) {
                            NoVehicleAssignmentWarningDialog.newInstance().show(getFragmentManager(),
                                    NoVehicleAssignmentWarningDialog.TAG);
                        }

                        dialog.dismiss();
                    }
                }).create();
        // A touch outside does not cancel the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissals from the two buttons go through dismiss rather than cancel, so they do not
        // reach this callback.
        callback.onLocationSettingsDialogCancelled();
    }

    public interface Callback {
        void onLocationSettingsDialogCancelled();
    }
}
