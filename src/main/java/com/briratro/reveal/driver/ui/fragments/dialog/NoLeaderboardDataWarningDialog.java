/*
 * Shows a non-cancelable alert saying no scorecard data could be loaded, and passes the OK press
 * back to the hosting activity. The static show method removes any earlier copy found by tag and
 * shows a fresh instance in the same transaction. onAttach requires the host activity to implement
 * the callback interface and stores it. onCreateDialog builds a themed AlertDialog whose one
 * button calls that stored callback, while outside touches and every key, including back, are
 * swallowed.
 */
package com.briratro.reveal.driver.ui.fragments.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briratro.reveal.driver.R;

public class NoLeaderboardDataWarningDialog extends DialogFragment {

    /**
     * The fully qualified class name serves as the fragment tag, so show can find and replace a
     * previous instance.
     */
    public static final String TAG = NoLeaderboardDataWarningDialog.class.getName();
    /**
     * Assigned in onAttach and read only when OK is pressed, so the dialog must be attached before
     * the button can work.
     */
    private NoLeaderboardDataCallback callback;


    /**
     * Every host activity must implement this, or onAttach throws.
     */
    public interface NoLeaderboardDataCallback {
        void onNoLeaderboardDataDialogOK();
    }

    public static NoLeaderboardDataWarningDialog newInstance() {
        return new NoLeaderboardDataWarningDialog();
    }

    @SuppressWarnings("ConstantConditions")
    public static void show(final FragmentManager fragmentManager) {
        //remove the fragment for the alert dialog and then add
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier instance under TAG is removed in the same transaction, so repeated calls
        // leave one dialog on screen; show(transaction, TAG) commits it.
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null) {
            transaction.remove(prev);
        }

        NoLeaderboardDataWarningDialog.newInstance().show(transaction, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here, with the activity's class name in the message, surfaces a wrong host as
        // soon as the dialog attaches rather than later on the OK press.
        if (activity instanceof NoLeaderboardDataCallback) {
            this.callback = (NoLeaderboardDataCallback) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + NoLeaderboardDataCallback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wrapping the activity context with the style makes the builder draw the alert in that
        // theme.
        Context themedContext = new ContextThemeWrapper(getActivity(), R.style.ForceUpgradeDialogTheme);

        Dialog dialog = new AlertDialog.Builder(themedContext)
                .setTitle(R.string.alert_dialog_loading_failure)
                .setCancelable(false)
                .setMessage(R.string.scorecard_no_data_available)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                // The alert closes itself after a button click by default, so the
                                // activity only decides what happens next.
                                callback.onNoLeaderboardDataDialogOK();
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for every key consumes all key events, back included, while the dialog
        // has focus.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true; // Don't allow back button to dismiss
            }
        });
        return dialog;
    }
}
