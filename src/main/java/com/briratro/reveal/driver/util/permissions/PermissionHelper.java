package com.briratro.reveal.driver.util.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.briratro.reveal.driver.R;

/**
 * Helper class to show a blocking dialog or perform any permission checks
 */
@SuppressWarnings("unused")
public class PermissionHelper {

    /**
     * Static, so all helper instances share one dialog and repeated checks do not stack a second
     * one. A dialog left on a finished or destroyed activity is forgotten.
     */
    private static AlertDialog alertDialog;

    // Returns true if critical permissions are missing (dialog shown) and false otherwise
    public boolean performPermissionCheck(final Context context) {
        // While permissions are missing, at most one dialog is showing; a later check that finds
        // them granted dismisses it.
        if(!PermissionManager.isCriticalPermissionGranted(context)) {
            if(!isShowingDialog()) {
                showPermissionAlert(context);
            }
            return true;
        }
        else {
            if(isShowingDialog()) {
                dismissDialog();
            }
            return false;
        }
    }

    public boolean isShowingDialog() {
        // A dialog from a destroyed activity still reports isShowing(), so it is dropped here.
        if (alertDialog != null && isActivityGone(alertDialog.getContext())) {
            alertDialog = null;
        }
        return (alertDialog != null && alertDialog.isShowing());
    }

    private static boolean isActivityGone(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    private void dismissDialog() {
        if(alertDialog == null) {
            return;
        }
        alertDialog.dismiss();
    }

    private void showPermissionAlert(final Context context) {
        final String buttonText = context.getResources().getString(R.string.enable_permissions_button);
        final String message = context.getResources().getString(R.string.enable_permissions_settings);

        // Not cancelable, so it leaves only through the settings button or a later passing check;
        // if permissions are still missing, the next check shows it again.
        alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> openApplicationSettings(context))
                .show();
    }

    private void openApplicationSettings(final Context context) {
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings.
        appSettingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(appSettingsIntent);
    }
}
