/*
 * Reports whether every permission in the critical list is granted, checking each one through
 * ContextCompat.
 */
package com.briratro.reveal.driver.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Class responsible for checking the app's critical permissions
 */
@SuppressWarnings("unused")
public class PermissionManager {

    // Our critical permissions
    public static final String[] permissions = new String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION };

    private static boolean isPermissionGranted(final Context context, final String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Both coarse and fine location must be granted for a true result. The first permission that
     * is missing ends the loop with false.
     */
    public static boolean isCriticalPermissionGranted(final Context context) {
        for(String permission : permissions) {
            if(!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
