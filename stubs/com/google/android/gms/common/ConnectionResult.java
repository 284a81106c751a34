// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, whose real
// classes run only inside Google Play services on a device); only the result code the app compares
// against.
package com.google.android.gms.common;

public class ConnectionResult {

    /** Google Play services is present and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
