/*
 * Builds an AlertDialog whose title, message, icon, cancel behaviour and up to three buttons are
 * all read from the fragment's arguments bundle, so the setup survives recreation of the fragment.
 * newInstance creates that bundle and every setter writes into it, so setters must be called after
 * newInstance and before the dialog is created. onCreateDialog copies the bundle into the builder
 * and wires each configured button to the listener, passing the alert id so one listener can tell
 * several dialogs apart. The listener itself is a plain field and is not kept in the bundle.
 */
package com.briratro.reveal.driver.ui.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfigurableMultiButtonDialog extends DialogFragment {

    public interface Listener {
        /**
         * One of the dialog's buttons was tapped.
         */
        public void onAlertDialogPositiveButtonTapped(int id);

        /**
         * Each callback receives the id passed to newInstance.
         */
        public void onAlertDialogNegativeButtonTapped(int id);

        public void onAlertDialogNeutralButtonTapped(int id);
    }

    /**
     * Set through setActivityListener; while it is null, button taps are ignored.
     */
    private Listener activityListener;

    /**
     * Copied from the arguments in appendArgumentsToBuilder and applied to the dialog in
     * onActivityCreated.
     */
    private boolean cancelableOnTouchOutside = false;

    private int positiveButtonTitleId;
    private int neutralButtonTitleId;
    private int negativeButtonTitleId;

    private int alertId;

    public void setActivityListener(Listener activityListener) {
        this.activityListener = activityListener;
    }

    public static ConfigurableMultiButtonDialog newInstance(int alertId, boolean cancelableOnTouchOutside) {

        ConfigurableMultiButtonDialog frag = new ConfigurableMultiButtonDialog();

        Bundle args = new Bundle();
        args.putInt("id", alertId);
        args.putBoolean("cancelable", cancelableOnTouchOutside);

        frag.setArguments(args);
        return frag;
    }

    public void setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        // Writes the same key that setCancelable uses, so the later of the two calls wins for both
        // behaviours.
        getArguments().putBoolean("cancelable", cancelableOnTouchOutside);
    }

    public void setPositiveButtonTitleId(int titleID) { getArguments().putInt("positiveButtonTitleId", titleID); }

    public void setNegativeButtonTitleId(int titleID) { getArguments().putInt("negativeButtonTitleId", titleID); }

    public void setNeutralButtonTitleId(int titleID) { getArguments().putInt("neutralButtonTitleId", titleID); }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Also stored in the arguments so it is applied to the builder and kept across recreation.
        getArguments().putBoolean("cancelable", cancelable);
    }

    public void setTitle(int title) {
        getArguments().putInt("title", title);
    }

    public void setTitle(String title) { getArguments().putString("titleString", title); }

    public void setMessage(String message) { getArguments().putString("messageString", message); }

    public void setMessage(int message) {
        getArguments().putInt("message", message);
    }

    public void setIcon(int msg) {
        getArguments().putInt("icon", msg);
    }

    /**
     * Protected so subclasses can extend the builder setup. String title and message are applied
     * after the resource-id ones, so when both kinds are set the string replaces the resource:
     * setTitle(id) followed by setTitle("Done") shows Done. Button title ids are only stored in
     * fields here and are used later by setupButtonsOfBuilder.
     */
    protected void appendArgumentsToBuilder(AlertDialog.Builder builder) {
        if (getArguments().containsKey("cancelable")) {
            cancelableOnTouchOutside = getArguments().getBoolean("cancelable");
        }

        if (getArguments().containsKey("title")) {
            builder.setTitle(getArguments().getInt("title"));
        }
        if (getArguments().containsKey("message")) {
            builder.setMessage(getArguments().getInt("message"));
        }
        if (getArguments().containsKey("icon")) {
            builder.setIcon(getArguments().getInt("icon"));
        }
        if (getArguments().containsKey("titleString")) {
            builder.setTitle(getArguments().getString("titleString"));
        }
        if (getArguments().containsKey("messageString")) {
            builder.setMessage(getArguments().getString("messageString"));
        }
        if (getArguments().containsKey("positiveButtonTitleId")) {
            positiveButtonTitleId = getArguments().getInt("positiveButtonTitleId");
        }
        if (getArguments().containsKey("negativeButtonTitleId")) {
            negativeButtonTitleId = getArguments().getInt("negativeButtonTitleId");
        }
        if (getArguments().containsKey("neutralButtonTitleId")) {
            neutralButtonTitleId = getArguments().getInt("neutralButtonTitleId");
        }
        if (getArguments().containsKey("cancelable")) {
            builder.setCancelable(getArguments().getBoolean("cancelable"));
        }
        // newInstance always stores the id; without it, getInt returns 0.
        alertId  =  getArguments().getInt("id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        appendArgumentsToBuilder(builder);
        // Must follow appendArgumentsToBuilder, which fills the button title fields that the setup
        // methods read.
        setupButtonsOfBuilder(builder);
        return builder.create();
    }

    private void setupButtonsOfBuilder(AlertDialog.Builder builder) {
        // Each button only appears when its title id was set.
        if (getArguments().containsKey("positiveButtonTitleId")) {
            setupPositiveButtonOfBuilder(builder);
        }
        if (getArguments().containsKey("negativeButtonTitleId")) {
            setupNegativeButtonOfBuilder(builder);
        }

        if (getArguments().containsKey("neutralButtonTitleId")) {
            setupNeutralButtonOfBuilder(builder);
        }
    }

    private void setupNegativeButtonOfBuilder(AlertDialog.Builder builder) {
        // The listener reads alertId at tap time, after appendArgumentsToBuilder has set it.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activityListener != null) {
                    activityListener.onAlertDialogNegativeButtonTapped(alertId);
                }

            };

        };
        builder.setNegativeButton(negativeButtonTitleId, click);
    }

    private void setupPositiveButtonOfBuilder(AlertDialog.Builder builder) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activityListener != null) {
                    activityListener.onAlertDialogPositiveButtonTapped(alertId);
                }

            };

        };
        builder.setPositiveButton(positiveButtonTitleId, click);
    }

    private void setupNeutralButtonOfBuilder(AlertDialog.Builder builder) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activityListener != null) {
                    activityListener.onAlertDialogNeutralButtonTapped(alertId);
                }

            };

        };
        builder.setNeutralButton(neutralButtonTitleId, click);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied here because the dialog exists only after onCreateDialog; it uses the flag read
        // in appendArgumentsToBuilder.
        getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only delegates to the superclass.
        super.show(manager,tag);
    }
}
