package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor: an opaque marker image.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
