/*
 * Shows a blocking alert that requires an upgrade, with a single update button that notifies the
 * host activity through Callback. show swaps out any dialog already registered under TAG in the
 * same transaction, so only one remains. A touch outside and all keys are blocked, so the update
 * button is the only way out.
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
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.briratro.reveal.driver.R;

public class ForceUpgradeDialog extends DialogFragment {

    public static final String TAG = ForceUpgradeDialog.class.getName();

    private Callback callback;

    public static ForceUpgradeDialog newInstance() {
        return new ForceUpgradeDialog();
    }

    public static void show(FragmentManager fragmentManager) {
        // Remove and show share one transaction, so the old and new dialogs never both appear.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null) {
            transaction.remove(prev);
        }

        newInstance().show(transaction, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without Callback throws IllegalStateException.
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " +
                    Callback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title is set to null so only the message shows; the click only forwards to the
        // callback and leaves any further handling to the activity.
        final Dialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.ForceUpgradeDialogTheme))
                .setTitle(null)
                .setCancelable(false)
                .setMessage(R.string.force_upgrade_required_txt)
                .setPositiveButton(R.string.force_upgrade_dlg_update_btn_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onForceUpgradeDialogUpgradeClicked();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // consume all key presses, so back does not close the dialog
                return true;
            }
        });
        return alertDialog;
    }

    public interface Callback {

        void onForceUpgradeDialogUpgradeClicked();

    }
}
