// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK, whose
// real classes run only inside Google Play services on a device): wraps the marker images the app
// draws.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
