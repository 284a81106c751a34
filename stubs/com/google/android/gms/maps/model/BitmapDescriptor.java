// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, whose real
// classes run only inside Google Play services on a device): the image a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
