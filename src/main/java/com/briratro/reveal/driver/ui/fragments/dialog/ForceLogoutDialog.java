/*
 * Shows a blocking force-logout alert whose only way out is the OK button, which notifies the host
 * activity through ForceLogoutCallback. show replaces any copy already registered under TAG in one
 * transaction, so at most one such dialog stays shown. The dialog cannot be cancelled by a touch
 * outside or by keys, since its key listener consumes every key event.
 */
package com.briratro.reveal.driver.ui.fragments.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briratro.reveal.driver.R;

public class ForceLogoutDialog extends DialogFragment {

    public static final String TAG = ForceLogoutDialog.class.getName();

    private ForceLogoutCallback callback;

    public static ForceLogoutDialog newInstance() {
        return new ForceLogoutDialog();
    }

    public static void show(FragmentManager fragmentManager) {
        // Removing the previous dialog and showing the new one in the same transaction keeps the
        // swap atomic.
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
        // The host must implement the callback; otherwise attaching throws.
        if (activity instanceof ForceLogoutCallback) {
            this.callback = (ForceLogoutCallback) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement "
                    + ForceLogoutCallback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Wrapping the activity in a themed context styles the alert. setCancelable(false) blocks
        // cancelling, and the OK listener calls back to the activity stored in onAttach.
        Dialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ForceUpgradeDialogTheme))
                .setTitle(R.string.alert_dialog_force_logout_title)
                .setCancelable(false)
                .setMessage(R.string.alert_dialog_force_logout_message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onForceLogoutDialogOK();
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

    public interface ForceLogoutCallback {
        void onForceLogoutDialogOK();
    }
}
