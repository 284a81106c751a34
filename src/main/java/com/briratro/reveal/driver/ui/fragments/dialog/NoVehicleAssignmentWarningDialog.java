/*
 * Shows a warning that the app has no connection to the vehicle and passes the OK press back to
 * the hosting activity. The static show method removes any earlier copy registered under the tag
 * and shows a fresh instance in the same transaction, so repeated calls do not stack dialogs.
 * onAttach demands that the host activity implement Callback and keeps it. onCreateDialog then
 * builds a themed AlertDialog whose single button invokes that callback, with outside touches
 * disabled.
 */
package com.briratro.reveal.driver.ui.fragments.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.briratro.reveal.driver.R;

public class NoVehicleAssignmentWarningDialog extends DialogFragment {
    /**
     * The class name doubles as the fragment tag that show uses to look up and replace an existing
     * instance.
     */
    public static final String TAG = NoVehicleAssignmentWarningDialog.class.getName();

    /**
     * Stays null until onAttach runs and is used only by the OK button.
     */
    private Callback callback;

    /**
     * The host activity must implement this, otherwise attaching the dialog throws
     * IllegalStateException.
     */
    public interface Callback {
        void onNoVehicleConnectionWarningDialogOK();
    }

    @SuppressWarnings("ConstantConditions")
    public static void show(final FragmentManager fragmentManager) {
        //remove the fragment for the alert dialog and then add
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removing a previous instance in the same transaction keeps at most one of these dialogs
        // shown; show(transaction, TAG) commits it.
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null) {
            transaction.remove(prev);
        }

        NoVehicleAssignmentWarningDialog.newInstance().show(transaction, TAG);
    }

    public static NoVehicleAssignmentWarningDialog newInstance() {
        return new NoVehicleAssignmentWarningDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking at attach time reports a host that lacks the interface immediately, naming both
        // the activity and the interface.
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + Callback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme wrapper gives the alert this dialog's own style instead of the activity's
        // default.
        Context themedContext = new ContextThemeWrapper(getActivity(), R.style.NoVehicleConnectionWarningDialogTheme);

        Dialog dialog = new AlertDialog.Builder(themedContext)
                .setTitle(R.string.alert_dialog_no_connection_to_vehicle_title)
                .setMessage(R.string.alert_dialog_no_connection_to_vehicle_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                // After this call the alert closes itself, since that is the
                                // default for a button click.
                                callback.onNoVehicleConnectionWarningDialogOK();
                            }
                        }).create();
        // Taps outside the alert do not close it, so the button stays the way to acknowledge the
        // warning.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
