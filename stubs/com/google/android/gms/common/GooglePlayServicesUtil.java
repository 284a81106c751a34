// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, whose
// real classes run only inside Google Play services on a device). The stand-ins in this folder
// replace Play services, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** The maps and location stand-ins ship with the app, so the answer is always SUCCESS. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error this stand-in reports can be fixed by the user (it reports none but SUCCESS). */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** A plain dialog naming the error code; the request code is not used by a plain dialog. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
