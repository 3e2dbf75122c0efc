// Stand-in for Google Maps' BitmapDescriptor: holds the marker icon bitmap that the stand-in map
// view draws.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The icon, drawn by the stand-in map view; may be null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
