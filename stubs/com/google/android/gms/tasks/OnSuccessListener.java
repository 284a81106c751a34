// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Google Play services: called with
// what the fused location client answers; the real client runs only inside Google Play services on
// a device).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
